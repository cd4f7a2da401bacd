package com.obnofen.app.ui.helpers

import android.view.KeyEvent
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.press
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The TV guide's remote keys do what the guide key settings say. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GuideRemoteKeysTest {

    @After fun stop() = closeAll()

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun aGuideKeyRemappedInTheSettingsDoesItsNewActionInTheGuide() {
        launch()
        await("Quick setup")
        open("Settings", "Language")
        // The Info key's row steps through the actions: Default, PLAY_PAUSE, … , Guide.
        repeat(6) { click("Info key") }
        assertEquals("Info key Guide", find("Info key")!!.label())
        press(KeyEvent.KEYCODE_BACK)
        await("Info key", gone = true)
        open("Guide", "Week overview")
        press(KeyEvent.KEYCODE_INFO)
        await("Week overview", gone = true)
    }
}
