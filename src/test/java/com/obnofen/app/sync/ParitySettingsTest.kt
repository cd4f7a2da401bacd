/*
 * Checks rows of the settings screen against what the lists and the app's start show afterwards.
 * Each test adds an M3U playlist from a local server, opens the settings and flips rows. Most
 * tests then restart the app with closeAll and launch to see that the choice is kept. The screens
 * are read through node labels, drawn pixels and started intents.
 */
package com.obnofen.app.sync

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import com.obnofen.app.MainActivity
import com.obnofen.app.ui.ScreenDriver.addM3u
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.drawn
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.press
import com.obnofen.app.ui.ScreenDriver.roots
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.app.ui.screens.zapChannel
import com.obnofen.stubs.FileServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The shared settings' rows from the settings screen: each acts on the lists and the app's start, and stays after a restart. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ParitySettingsTest {
    /**
     * Closes every activity after each test, so the next test starts fresh.
     */
    @After
    fun close() = closeAll()

    /** Starts the app, adds [list] as an M3U playlist, waits for its [lastChannel] and opens the settings. */
    private fun settingsWith(list: String, lastChannel: String, test: () -> Unit) =
        FileServer(mapOf("/list.m3u" to list)).start().use { server ->
            launch()
            // Waiting for the list's last channel means the whole playlist has loaded before the
            // settings open.
            addM3u("Home", server.baseUrl + "/list.m3u")
            await(lastChannel)
            open("Settings", "Language")
            test()
        }

    @Test
    fun theNamesEditorTakesItsPrefixesAndSuffixesOffTheChannelNamesAfterARestartToo() {
        settingsWith(m3u("UK: News", "Sport HD"), "Sport HD") {
            click("Edit channel names")
            click("Prefixes to remove")
            type("Prefixes to remove", "UK:")
            click("Save")
            click("Suffixes to remove")
            type("Suffixes to remove", "HD")
            click("Save")
            vm.navigateBack()
            // UK: News loses UK: and keeps its space, becoming " News"; Sport HD loses HD, so no
            // row reads Sport HD any more.
            await("Sport HD", gone = true)
            await(" News")
            assertNull(find("UK: News"))
            closeAll()
            // After a restart, the stored prefixes and suffixes still apply.
            launch()
            await("Add playlist")
            await(" News")
            assertNull(find("Sport HD"))
        }
    }

    @Test
    fun theChannelRowsShowNumbersAndTheCatchUpIconWithoutNamesAfterARestartToo() {
        // Only Archive One has catchup-days, so only its row should carry the catch-up icon.
        val list = "#EXTM3U\n#EXTINF:-1 catchup-days=\"3\" group-title=\"All\",Archive One\nhttp://127.0.0.1:1/a.m3u8\n#EXTINF:-1 group-title=\"All\",Plain Two\nhttp://127.0.0.1:1/b.m3u8\n"
        settingsWith(list, "Plain Two") {
            click("Channel numbers")
            click("Channel names")
            vm.navigateBack()
            await("Plain Two", gone = true)
            closeAll()
            launch()
            await("Add playlist")
            await("[002]")
            // With names off, a label joins number, group and the icon's label, for example [001]
            // All Archive.
            assertNull(find("Archive One"))
            // The numbers stand without names (the group below each); only the catch-up channel has the icon.
            assertEquals(listOf("[001] All Archive", "[002] All"), nodes().map { it.label() }.filter { it.startsWith("[00") }.distinct())
            // A TV's rows follow the same settings.
            RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television")
            // The relaunch brings the activity up under the TV qualifiers set just above.
            closeAll()
            launch()
            await("[002]")
            // On TV the row labels drop the group, giving [001] Archive and [002].
            assertEquals(listOf("[001] Archive", "[002]"), nodes().map { it.label() }.filter { it.startsWith("[00") }.distinct())
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun atHalfTheOverlayTransparencyTheGuidesBackgroundIsHalfSeeThroughAndItsChannelNamesStayLight() {
        settingsWith(m3u("Clear One", "Clear Two"), "Clear Two") {
            // Five presses take the row to 50 %, the value the next await looks for.
            repeat(5) { click("Overlay transparency") }
            await("Overlay transparency 50 %")
            // Back closes the settings screen before the guide opens.
            press(KeyEvent.KEYCODE_BACK)
            await("Overlay transparency", gone = true)
            open("Guide", "Week overview")
            val guide = roots().last()
            // This is the guide window's drawn picture. An alpha of 128 out of 255 at its corner,
            // allowing 2 either way, is half opacity.
            val picture = drawn(guide)
            // A corner of the guide's background, drawn over nothing: its alpha is the background's.
            assertEquals(128f, Color.alpha(picture.getPixel(guide.width - 2, guide.height - 2)).toFloat(), 2f)
            // The name's letters are drawn in the theme's light text colour, not black.
            val name = nodes(windows = listOf(guide)).first { it.label() == "Clear Two" }.boundsInWindow
            // Counts the pixels inside the name's bounds whose red, green and blue are all above
            // 180; more than 20 such pixels means light text was drawn.
            val light = (name.left.toInt() until name.right.toInt()).sumOf { x ->
                (name.top.toInt() until name.bottom.toInt()).count { y -> picture.getPixel(x, y).let { minOf(Color.red(it), Color.green(it), Color.blue(it)) > 180 } }
            }
            assertTrue("light pixels in the name: $light", light > 20)
        }
    }

    @Test
    fun theDeviceBootingOpensTheAppOnTheLastChannelWhenStartAtBootIsOnAndWakingDoesNotWhenStartOnWakeIsOff() {
        settingsWith(m3u("Boot One", "Boot Two"), "Boot Two") {
            click("Start at boot")
            awaitThat("stored") { runBlocking { app.localStore.getParitySettings().autoStartOnBoot } }
            vm.navigateBack()
            click("Boot Two")
            awaitThat("Boot Two tuned") { vm.state.value.selectedChannel?.name == "Boot Two" }
            closeAll()
            // Drains the activities started so far; the first call clears any start left over from
            // setup.
            val opened = { generateSequence { shadowOf(app).nextStartedActivity }.toList() }
            opened()
            // Waking comes first and must start nothing, since start on wake is off; the boot
            // broadcast must start MainActivity.
            app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            val seen = mutableListOf<Intent>()
            awaitThat("the app opened") { seen += opened(); seen.isNotEmpty() }
            // About half a second more of looping gives any late second start time to show before
            // the count is checked.
            repeat(20) { Thread.sleep(25); settle(2) }
            // Across both broadcasts there must be exactly one start, and it must be of
            // MainActivity.
            assertEquals(listOf(MainActivity::class.java.name), (seen + opened()).map { it.component?.className })
            // Started as the launcher starts it, the app resumes the last channel (on unless switched off).
            launch(seen.single())
            awaitThat("the last channel resumed") { vm.state.value.selectedChannel?.name == "Boot Two" }
        }
    }

    @Test
    fun theOverlayClockAndTheChannelInfoPanelFollowTheirRowsAfterARestart() {
        settingsWith(m3u("Clock Chan", "Second Chan"), "Second Chan") {
            // Each of the four rows is toggled once from its stored value.
            click("Clock over the player")
            click("Hide the player's panels after")
            click("Channel info as a card")
            click("Clock in the channel info")
            closeAll()
            launch()
            await("Clock Chan")
            click("Clock Chan")
            // Counts unmerged nodes whose label has the clock's form: two digits, a colon, two
            // digits.
            val clocks = { nodes(merged = false).count { it.label().matches(Regex("\\d\\d:\\d\\d")) } }
            awaitThat("the clock shows") { clocks() == 1 }
            // Zapping by 1 moves from Clock Chan to Second Chan, which brings up the channel info.
            vm.zapChannel(1)
            // The lowest node labelled Second Chan is taken as the info panel, below the list row
            // of the same name.
            val panel = { nodes(merged = false).filter { it.label() == "Second Chan" }.maxByOrNull { it.boundsInRoot.top } }
            awaitThat("the channel info shows") { panel() != null }
            // A band across the screen, without a clock of its own.
            assertTrue(panel()!!.boundsInRoot.left < 16 * app.resources.displayMetrics.density)
            // A left edge within 16 dp shows the panel spans the screen, and the clock count stays
            // at 1.
            assertEquals(1, clocks())
            // Still shown past the controls' 5 s, for the panels' 10 s.
            val shownAt = System.currentTimeMillis()
            // Real time passes here, with the looper settled every 100 ms, until 7 s is reached,
            // which lies between the 5 s and 10 s timeouts.
            while (System.currentTimeMillis() - shownAt < 7_000) { Thread.sleep(100); settle(2) }
            assertEquals("Second Chan", panel()?.label())
            // The panel then goes away on its own.
            await("Second Chan", gone = true)
        }
    }
}
