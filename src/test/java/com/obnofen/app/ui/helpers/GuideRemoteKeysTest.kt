package com.obnofen.app.ui.helpers

import android.view.KeyEvent
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The TV guide's remote keys do what the guide key settings say. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GuideRemoteKeysTest {
    private val run = AppRun()

    @Before fun start() = run.start()

    @After fun stop() = run.stop()

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun aGuideKeyRemappedInTheSettingsDoesItsNewActionInTheGuide() {
        run.launch()
        run.await("Quick setup")
        run.open("Settings", "Language")
        // The Info key's row steps through the actions: Default, PLAY_PAUSE, … , Guide.
        repeat(6) { click("Info key") }
        assertEquals("Info key Guide", find("Info key")!!.label())
        run.press(KeyEvent.KEYCODE_BACK)
        run.await("Info key", gone = true)
        run.open("Guide", "Week overview")
        run.press(KeyEvent.KEYCODE_INFO)
        run.await("Week overview", gone = true)
    }
}
