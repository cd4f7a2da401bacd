/*
 * Checks that the M3U export follows the rules the channel list applies: renames, hidden channels
 * and custom groups. It also checks that a channel placed in a custom group is still written only
 * once. Rules are stored directly in the local store or set through the view model, then compared
 * against the list. The export is captured through a Robolectric output stream registered for a
 * fake document URI. The organizer dialog is read last to confirm it lists the same channels in
 * the same order.
 */
package com.obnofen.app.channels

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.app.ui.screens.createCustomGroup
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h2000dp")
class M3uExportTest : ChannelScreens() {
    @Test
    fun thePhoneExportsTheM3uAsTheListShowsItEachChannelOnceAsTheOrganizerLists() {
        launch()
        addPlaylist("Home", "Alpha" to "News", "Beta" to "News", "Gamma" to "Sport")
        val id = vm.state.value.selectedPlaylist!!.id
        val channels = vm.state.value.channelGroups.flatMap { it.channels }
        runBlocking {
            // Alpha is renamed Aleph, Beta is hidden, and Gamma is put into the custom group
            // Evening.
            app.localStore.upsertChannelOverride(com.obnofen.app.data.local.ChannelOverrideEntity(id, channels[0].id, name = "Aleph"))
            app.localStore.upsertChannelPref(id, channels[1].id, hidden = true, sortOrder = 10)
        }
        vm.createCustomGroup("Evening", listOf(channels[2].id))
        // Gamma appears twice, once under Evening and once under its own Sport group, with Aleph
        // between them. Beta is left out.
        awaitThat("the rules in the list") { listed() == listOf("Gamma", "Aleph", "Gamma") }
        val file = Uri.parse("content://test/home.m3u")
        val written = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(file, written)
        click("Export M3U")
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
        awaitThat("the export written") { written.size() > 0 }
        // Each #EXTINF line carries the display name after its last comma.
        val names = written.toString(Charsets.UTF_8.name()).lines().filter { it.startsWith("#EXTINF") }.map { it.substringAfterLast(',') }
        // The export drops hidden Beta, uses the renamed Aleph, and writes Gamma only once even
        // though the list shows it twice.
        assertEquals(listOf("Gamma", "Aleph"), names)
        // The organizer lists a channel of a custom group once.
        open("Settings", "Language")
        open("Organize channels", "Long-press and drag a channel to move it")
        // Only the topmost dialog's nodes are read, so rows behind the organizer are not counted.
        assertEquals(listOf("Gamma", "Aleph"), lastWindowNodes().map { it.label() }.filter { it == "Gamma" || it == "Aleph" })
    }
}
