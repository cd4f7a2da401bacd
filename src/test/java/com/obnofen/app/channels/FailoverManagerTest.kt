/*
 * Exercises the failover manager screen on a group that is written straight into the local store.
 * It renames the group, checks that a blank name is refused, shows the members by channel name and
 * sorts them by stored health. It then exports the group through a faked document picker, deletes
 * it and imports the exported bytes again. The picker is faked with Robolectric shadows. The
 * content resolver maps one URI to in-memory streams, and the activity is handed a result for
 * whichever intent the last tap started.
 */
package com.obnofen.app.channels

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.failover.FailoverMemberDto
import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.health.StreamHealthStatus
import java.io.ByteArrayInputStream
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
class FailoverManagerTest : ChannelScreens() {
    @Test
    fun failoverGroupsShowTheirNamesAndMembersSortByHealthAndComeBackFromTheirExport() {
        launch()
        addPlaylist("Other", "Sport Two" to "Sport")
        addPlaylist("Home", "Sport One" to "Sport")
        val home = vm.state.value.selectedPlaylist!!
        val other = vm.state.value.playlists.first { it.name == "Other" }
        // The first member is Home's real channel id. The second member puts a stream URL in the
        // channel id slot, and the health entry for Other below reuses that same value.
        val members = listOf(
            FailoverMemberDto(home.id, vm.state.value.channelGroups[0].channels[0].id),
            FailoverMemberDto(other.id, "${server.baseUrl}/live/sport.two.m3u8"),
        )
        // The group is saved with id g1 and name Sports before the manager is opened, so the
        // screen must read it from the store.
        runBlocking { app.localStore.saveFailoverConfig(FailoverConfig(groups = listOf(FailoverGroupDto("g1", "Sports", members)))) }
        open("Settings", "Language")
        open("Failover manager", "Sports")
        // This helper opens the group's edit dialog with ✎, replaces the Name field and saves.
        fun rename(name: String) {
            open("✎", "Name")
            type("Name", name)
            click("Save")
        }
        rename("Sport feeds")
        awaitThat("the new name in the manager") { find("Sport feeds") != null }
        // A name of a single space is entered here. The group is still found as "Sport feeds" on
        // the next line, and the final assertion confirms the blank name was not kept.
        rename(" ")
        click("Sport feeds")
        awaitThat("the members by name") { find("Sport One") != null && find("Sport Two") != null }
        runBlocking {
            // Home's member is marked dead and Other's member alive, which is the reverse of the
            // current member order.
            app.localStore.upsertChannelHealth(ChannelHealthEntry(home.id, members[0].channelId, status = StreamHealthStatus.DEAD))
            app.localStore.upsertChannelHealth(ChannelHealthEntry(other.id, members[1].channelId, status = StreamHealthStatus.ALIVE))
        }
        click("🔀")
        // After the sort, Other's member comes first, so alive members are ordered ahead of dead
        // ones.
        awaitThat("the alive member first") { vm.state.value.failoverGroups.single().members.map { it.playlistId } == listOf(other.id, home.id) }

        val file = Uri.parse("content://test/failover.json")
        val written = ByteArrayOutputStream()
        // Bytes that the app writes to this URI land in the in-memory stream.
        shadowOf(app.contentResolver).registerOutputStream(file, written)
        click("📤")
        // This simulates the document picker returning the file URI with RESULT_OK for the intent
        // that the export button launched.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(file))
        awaitThat("the export written") { written.size() > 0 }
        // The groups are snapshotted as exported, so the import can be compared against them after
        // the group is deleted.
        val exported = vm.state.value.failoverGroups
        click("Sport feeds")
        click("✕")
        awaitThat("the group removed") { vm.state.value.failoverGroups.isEmpty() }
        // The exported bytes are served back from the same URI for the import picker.
        shadowOf(app.contentResolver).registerInputStream(file, ByteArrayInputStream(written.toByteArray()))
        click("📥")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(file))
        await("Import failover groups")
        click("Import")
        // The round trip must restore groups equal to the snapshot, including the new name and the
        // health-sorted member order.
        awaitThat("the groups imported again") { vm.state.value.failoverGroups == exported }
        assertEquals("Sport feeds", exported.single().name)
    }
}
