/*
 * Compose UI test on a 600 dp wide, 2000 dp tall screen with native graphics. It adds a playlist
 * with channels Alpha and Beta in News and opens the channel organizer from Settings. It hides one
 * channel until only Alpha is listed, then renames Alpha to Ay and checks the list again.
 */
package com.obnofen.app.channels

import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.type
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h2000dp")
class ChannelOrganizerTest : ChannelScreens() {
    @Test
    fun theOrganizerRenamesAndHidesChannels() {
        launch()
        addPlaylist("Home", "Alpha" to "News", "Beta" to "News")
        open("Settings", "Language")
        open("Organize channels", "Long-press and drag a channel to move it")
        click("Hide")
        // Waits for the list to match rather than checking it once, since the change reaches the
        // list asynchronously.
        awaitThat("the last channel hidden") { listed() == listOf("Alpha") }
        open("Rename", "Save")
        type("Rename", "Ay")
        click("Save")
        // Ay replaces Alpha in place, and the hidden channel stays hidden after the rename.
        awaitThat("the channel renamed") { listed() == listOf("Ay") }
    }
}
