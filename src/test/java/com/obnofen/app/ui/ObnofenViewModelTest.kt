/*
 * Exercises ObnofenViewModel directly, with no activity. A local file server serves M3U playlists
 * and an XMLTV guide that tests register in a shared map. Each test instance builds a fresh app,
 * server and view model. Most tests first add the TV playlist and wait for its channels and guide,
 * then call view model methods and check the state flow, the local store or WorkManager. The
 * server is closed after each test.
 */
package com.obnofen.app.ui

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obnofen.app.data.SourceFixtures
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.profile.ProfileExportSections
import com.obnofen.app.data.profile.ProfileImportMode
import com.obnofen.app.data.profile.ProfileImportSections
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.startApp
import com.obnofen.shared.search.UnifiedSearchResultKind
import com.obnofen.shared.search.UnifiedSearchScope
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.xmltv
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObnofenViewModelTest {
    private val app = startApp()
    /**
     * Paths map to served text. Tests add entries before calling the view model, because the
     * server reads from this same map.
     */
    private val files = mutableMapOf<String, String>()
    private val server = FileServer(files).start()
    /**
     * Built after `startApp()` and the server, one per test instance, so no state carries over
     * between tests.
     */
    private val vm = ObnofenViewModel(app)

    @After
    fun tearDown() = server.close()

    /** Adds an M3U playlist of a news and a sport channel with its guide, and waits for both. */
    private fun addTvPlaylist(name: String = "TV", path: String = "/tv.m3u"): ObnofenUiState {
        files["/guide.xml"] = xmltv(SourceFixtures.programmes)
        files[path] = m3u("News One" to "News", "Sport One" to "Sport", base = "${server.baseUrl}/live")
        vm.addM3uPlaylist(name, server.baseUrl + path, server.baseUrl + "/guide.xml")
        // Waits until this playlist is the selected one and its guide has loaded. Later lookups by
        // channel name or programme title depend on both.
        return vm.await("channels and guide of $name") { it.selectedPlaylist?.name == name && it.epgPrograms.isNotEmpty() }
    }

    /**
     * Looks a channel up by name across all groups of the current state. It throws if the name is
     * absent.
     */
    private fun channel(name: String): Channel = vm.state.value.channelGroups.flatMap { it.channels }.first { it.name == name }

    @Test
    fun addingAnM3uPlaylistSelectsItAndLoadsItsGroups() {
        val state = addTvPlaylist()
        assertEquals(listOf("News", "Sport"), state.channelGroups.map { it.name })
        vm.await("the playlist stored") { runBlocking { app.localStore.getPlaylists() }.map { it.name } == listOf("TV") }
        assertTrue(state.epgPrograms.any { it.title == "Morning News" })
    }

    @Test
    fun selectingAChannelPlaysItAndRemembersIt() {
        addTvPlaylist()
        vm.selectChannel(channel("News One"))
        assertEquals("News One", vm.state.value.selectedChannel?.name)
        vm.await("recent channel") { s -> s.recentChannels.any { it.channelName == "News One" } }
    }

    @Test
    fun aFavouriteToggledOnPersists() {
        addTvPlaylist()
        vm.toggleFavorite(channel("Sport One"))
        vm.await("favourite") { s -> s.favorites.any { it.channelName == "Sport One" } }
        assertEquals(listOf("Sport One"), runBlocking { app.localStore.getFavorites() }.map { it.channelName })
    }

    @Test
    fun aReminderForAProgrammeIsStoredAndScheduled() {
        addTvPlaylist()
        val work = WorkManager.getInstance(app)
        // Cancels any check scheduled at startup first, so an ENQUEUED state afterwards can only
        // come from adding the reminder.
        work.cancelUniqueWork("epg_reminder_check").result.get()
        val weather = vm.state.value.epgPrograms.first { it.title == "Weather" }
        vm.addEpgReminder(channel("News One"), weather)
        vm.await("reminder") { s -> s.epgReminders.any { it.programTitle == "Weather" && it.startMs == weather.startMs } }
        vm.await("reminder check scheduled") {
            work.getWorkInfosForUniqueWork("epg_reminder_check").get().any { it.state == WorkInfo.State.ENQUEUED }
        }
    }

    @Test
    fun aProfileExportedThenImportedWithMergeBringsBackAFavourite() {
        addTvPlaylist()
        vm.toggleFavorite(channel("News One"))
        vm.await("favourite") { it.favorites.isNotEmpty() }
        // Exports all sections to the wizard cache, and the state is expected to record the same
        // path.
        val file = vm.exportToWizardCache(ProfileExportSections())
        assertEquals(file?.path, vm.state.value.profileWizardExportPath)
        vm.toggleFavorite(channel("News One"))
        vm.await("favourite removed") { it.favorites.isEmpty() }
        // The import returns null on success and non-null on failure, as the missing-file case
        // below shows.
        assertNull(vm.importFromWizardPath(file!!.path, ProfileImportMode.MERGE, ProfileImportSections()))
        vm.await("favourite back") { s -> s.favorites.any { it.channelName == "News One" } }
        assertNotNull(vm.importFromWizardPath(file.path + ".missing", ProfileImportMode.MERGE, ProfileImportSections()))
        // A replacing import of a file naming a history type this version doesn't know fails before anything is cleared.
        val unknown = java.io.File(file.parentFile, "unknown.json")
        unknown.writeText("""{"version":1,"profileId":"x","watchHistory":[{"id":"h","playlistId":"p","contentType":"HOLOGRAM","title":"T","watchedAtMs":1}]}""")
        assertNotNull(vm.importFromWizardPath(unknown.path, ProfileImportMode.REPLACE, ProfileImportSections()))
        // The favourite from the merge is still stored, so the failed replacing import removed
        // nothing.
        assertEquals(listOf("News One"), runBlocking { app.localStore.getFavorites() }.map { it.channelName })
    }

    @Test
    fun unifiedSearchFindsAChannelAndAProgramme() {
        addTvPlaylist()
        // The LIVE scope is expected to return only the matching channel. The ALL scope below also
        // reaches guide programmes.
        val channels = vm.unifiedSearchResults("sport", UnifiedSearchScope.LIVE)
        assertEquals(listOf("Sport One"), channels.map { it.title })
        val programmes = vm.unifiedSearchResults("weather", UnifiedSearchScope.ALL)
        assertTrue(programmes.any { it.kind == UnifiedSearchResultKind.EPG_PROGRAM && it.title.contains("Weather") })
    }

    @Test
    fun aLockedGroupStaysLockedUntilTheParentalPinIsEntered() {
        val playlist = addTvPlaylist().selectedPlaylist!!
        vm.setParentalPin("1234")
        runBlocking { app.localStore.lockGroup(playlist.id, "Sport") }
        vm.await("lock") { it.lockedGroups.isNotEmpty() }
        vm.selectChannel(channel("Sport One"))
        // Selecting a channel in a locked group is held back: no channel is selected and the PIN
        // dialog is shown.
        assertNull(vm.state.value.selectedChannel)
        assertTrue(vm.state.value.showPinDialog)
        // A wrong PIN sets the error flag and still leaves no channel selected.
        vm.submitParentalPin("9999")
        assertTrue(vm.state.value.parentalPinError)
        assertNull(vm.state.value.selectedChannel)
        vm.submitParentalPin("1234")
        assertEquals("Sport One", vm.state.value.selectedChannel?.name)
        assertFalse(vm.state.value.showPinDialog)
    }

    @Test
    fun theDiffOfTwoPlaylistsListsTheAddedAndRemovedChannels() {
        val a = addTvPlaylist().selectedPlaylist!!
        // Playlist B keeps News One, drops Sport One and adds Film One. The diff of A against B is
        // therefore Film One added and Sport One removed.
        files["/b.m3u"] = m3u("News One" to "News", "Film One" to "Film", base = "${server.baseUrl}/live")
        vm.addM3uPlaylist("B", server.baseUrl + "/b.m3u")
        val b = vm.await("playlist B") { it.selectedPlaylist?.name == "B" && it.channelGroups.isNotEmpty() }.selectedPlaylist!!
        vm.selectPlaylistDiffA(a.id)
        vm.selectPlaylistDiffB(b.id)
        // Waits until the diff exists and is no longer loading.
        val diff = vm.await("diff") { it.playlistDiff != null && !it.playlistDiffLoading }.playlistDiff!!
        assertEquals(listOf("Film One"), diff.added.map { it.name })
        assertEquals(listOf("Sport One"), diff.removed.map { it.name })
    }
}
