/*
 * Drives the real view model and workers against a local FileServer that serves M3U and XMLTV
 * bodies from the files map. Each test adds playlists through addPlaylist, writes rules straight
 * into the local store, and runs a worker with work(). It then reads the outcome from listed(),
 * the widgets or the automotive catalog. restart() swaps in a new view model over the same store,
 * to check that the outcome holds after a restart.
 */
package com.obnofen.app.channels

import android.appwidget.AppWidgetManager
import android.widget.TextView
import androidx.work.ListenableWorker
import com.obnofen.app.R
import com.obnofen.app.automotive.AutomotiveBrowseCatalog
import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.data.local.CustomM3uChannelEntity
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.startApp
import com.obnofen.app.ui.ScreenDriver.work
import com.obnofen.app.widget.EpgNowNextWidget
import com.obnofen.app.widget.FavoritesWidget
import com.obnofen.app.work.EpgNowNextWidgetWorker
import com.obnofen.app.work.EpgRefreshWorker
import com.obnofen.app.work.FavoritesWidgetWorker
import com.obnofen.app.work.PlaylistDiffSyncWorker
import com.obnofen.shared.playlist.PlaylistDiffSyncPair
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.Programme
import com.obnofen.stubs.xmltv
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The channel list through the user's channel rules (ChannelGroupOrganizer), from the app's view model and workers. */
@RunWith(RobolectricTestRunner::class)
class ChannelRulesTest {
    /**
     * The app and a fresh server are built for each test instance; tearDown closes the server.
     */
    private val app = startApp()
    private val store get() = app.localStore
    /**
     * Maps request paths to served bodies; a URL resolves only after its body is put here.
     */
    private val files = mutableMapOf<String, String>()
    private val server = FileServer(files).start()
    /**
     * A var so restart can replace it; the helpers always use the current view model.
     */
    private var vm = ObnofenViewModel(app)

    @After
    fun tearDown() = server.close()

    /**
     * Serves an M3U of the name/group pairs at /<name>.m3u with stream URLs under /live, adds it,
     * and waits until it is selected with groups loaded before returning its id.
     */
    private fun addPlaylist(name: String, vararg channels: Pair<String, String>, epgUrl: String = ""): String {
        files["/$name.m3u"] = m3u(*channels, base = "${server.baseUrl}/live")
        vm.addM3uPlaylist(name, "${server.baseUrl}/$name.m3u", epgUrl)
        return vm.await("playlist $name") { it.selectedPlaylist?.name == name && it.channelGroups.isNotEmpty() }.selectedPlaylist!!.id
    }

    /** The app started again: a new view model over the same store, with [name] selected. */
    private fun restart(name: String) {
        vm = ObnofenViewModel(app)
        vm.await("playlists after restart") { it.playlists.isNotEmpty() }
        vm.selectPlaylist(vm.state.value.playlists.first { it.name == name })
        vm.await("$name after restart") { it.selectedPlaylist?.name == name && it.channelGroups.isNotEmpty() }
    }

    /**
     * Each entry reads group/channel, e.g. News/Alpha, in the order the view model lists them.
     */
    private fun listed(): List<String> = vm.visibleChannelGroups().flatMap { g -> g.channels.map { "${g.name}/${it.name}" } }

    @Test
    fun channelsTheDiffAndItsAutoSyncAddToAPlaylistAreListedAfterARestart() {
        val idA = addPlaylist("A", "Alpha" to "News")
        val idB = addPlaylist("B", "Beta" to "News", "Gamma" to "Movies")
        vm.selectPlaylistDiffA(idA)
        vm.selectPlaylistDiffB(idB)
        // Beta and Gamma are in B only, so the diff lists two added channels.
        vm.await("diff") { it.playlistDiff?.added?.size == 2 }
        // -1 marks the callback as not yet called, since a real count is never negative.
        var added = -1
        vm.addDiffMissingChannelsToA { added = it }
        vm.await("channels added to A") { added >= 0 }
        assertEquals(2, added)
        // B gains a channel; the auto-sync worker carries it over to A.
        runBlocking {
            // Delta is added to B only after the manual merge, so only the sync worker can bring
            // it to A.
            store.upsertCustomM3uChannel(CustomM3uChannelEntity(idB, "custom:delta", "Delta", "Movies", "${server.baseUrl}/live/delta.m3u8"))
            // The pair links A and B for the sync worker.
            store.upsertPlaylistDiffSyncPair(PlaylistDiffSyncPair(idA, idB, 1))
        }
        assertEquals(ListenableWorker.Result.success(), work(::PlaylistDiffSyncWorker))

        restart("A")
        // Compared as a set, so the order of the merged channels is not checked.
        assertEquals(setOf("News/Alpha", "News/Beta", "Movies/Gamma", "Movies/Delta"), listed().toSet())
    }

    @Test
    fun aRenamedAndAHiddenChannelShowSoInTheListTheWidgetAndTheAutomotiveTree() {
        val id = addPlaylist("Home", "News One" to "News", "Sport One" to "Sport", "Sport Two" to "Sport")
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(EpgNowNextWidget::class.java, R.layout.epg_now_next_widget)
        val favoritesId = widgets.createWidget(FavoritesWidget::class.java, R.layout.favorites_widget)
        runBlocking {
            // Ids are read from the current list: group 0, channel 0 is News One and group 1,
            // channel 1 is Sport Two.
            store.upsertChannelOverride(ChannelOverrideEntity(id, vm.visibleChannelGroups()[0].channels[0].id, name = "Headlines"))
            store.upsertChannelPref(id, vm.visibleChannelGroups()[1].channels[1].id, hidden = true, sortOrder = 0)
            // The recent and favourite entries give the now/next and favourites widgets this
            // channel to show.
            store.addRecentChannel(id, vm.visibleChannelGroups()[0].channels[0].id, "News One")
            store.upsertFavorite(id, vm.visibleChannelGroups()[0].channels[0].id, "News One")
        }
        // The renamed channel keeps its group and the hidden Sport Two is gone; the automotive
        // tree must match in the same order.
        val expected = listOf("News/Headlines", "Sport/Sport One")
        vm.await("rules in the list") { listed() == expected }
        val automotive = AutomotiveBrowseCatalog.current().groups.flatMap { g -> g.channels.map { "${g.name}/${it.name}" } }
        assertEquals(expected, automotive)
        // Each widget is filled by its worker, then the shadow manager's view is read back.
        work(::EpgNowNextWidgetWorker)
        assertEquals("Headlines", widgets.getViewFor(widgetId).findViewById<TextView>(R.id.channel_name)!!.text.toString())
        work(::FavoritesWidgetWorker)
        assertEquals("Headlines", widgets.getViewFor(favoritesId).findViewById<TextView>(R.id.favorite_row_1)!!.text.toString())
    }

    @Test
    fun aHandPickedEpgIdFindsTheChannelsGuideAfterTheGuideRefreshAndARestart() {
        // The programme runs from ten minutes ago to ten minutes ahead, so it is on air while the
        // test runs.
        val now = System.currentTimeMillis()
        files["/guide.xml"] = xmltv(listOf(Programme("guide.news", "Evening Bulletin", now - 600_000L, now + 600_000L)))
        val id = addPlaylist("Tv", "News One" to "News", epgUrl = "${server.baseUrl}/guide.xml")
        // The playlist's own first guide load stores its cache too: let it land before the refresh, or it can overwrite it.
        vm.await("the first guide load") { runBlocking { store.getEpgCache(id) } != null }
        val channelId = vm.visibleChannelGroups()[0].channels[0].id
        runBlocking { store.upsertChannelOverride(ChannelOverrideEntity(id, channelId, epgId = "guide.news")) }
        // The refresh runs after the override is stored, so the guide it stores is read with the
        // hand-picked id.
        assertEquals(ListenableWorker.Result.success(), work(::EpgRefreshWorker))
        restart("Tv")
        vm.await("guide") { it.epgPrograms.isNotEmpty() }
        val channel = vm.visibleChannelGroups()[0].channels[0]
        // After the restart the channel carries the override's id, and its programmes include the
        // guide entry.
        assertEquals("guide.news", channel.epgId)
        assertTrue(vm.programsForChannel(channel).any { it.title == "Evening Bulletin" })
    }
}
