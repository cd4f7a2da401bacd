/*
 * Robolectric test of the car browse tree that PlaybackService serves. It stores two playlists
 * with their channel caches, one favourite and two recent channels, starts the service, binds a
 * Media3 MediaBrowser to it, and checks the root, favourites and group children. It then sets a
 * media item and expects the tune listener to receive the channel id. Futures and service start-up
 * are waited for by idling the main looper through idleUntil.
 */
package com.obnofen.app.automotive

import android.content.ComponentName
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.ChannelGroupsLoad
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.playback.PlaybackService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutomotiveBrowseTest {
    private val app = RuntimeEnvironment.getApplication() as ObnofenApp

    /** Lets the main looper run until [done] or ten seconds have passed. */
    private fun idleUntil(done: () -> Boolean) {
        // Gives up silently at the deadline; the test itself fails only at a later read or
        // assertion.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Runs every task queued on Robolectric's main looper, then sleeps briefly so other
            // threads can post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Idles until the future is done, then get() returns its value or rethrows its failure.
     */
    private fun <T> ListenableFuture<T>.await(): T = idleUntil { isDone }.let { get() }

    @Test
    fun browseTreeOfThePlaylistLastWatchedListsFavoritesAndGroupsAndATuneReachesTheApp() {
        val one = Channel("c1", "One", "News", "http://127.0.0.1:1/one.ts")
        val two = Channel("c2", "Two", "Sport", "http://127.0.0.1:1/two.ts")
        runBlocking {
            app.localStore.savePlaylists(listOf(Playlist("p0", "Away", PlaylistType.M3U_URL), Playlist("p1", "Home", PlaylistType.M3U_URL)))
            // p0's cache holds only group Old with c0, so Old or c0 showing up in the tree would
            // mean the wrong playlist was browsed.
            val old = ChannelGroupsLoad(listOf(ChannelGroup("Old", listOf(Channel("c0", "Zero", "Old", "http://127.0.0.1:1/zero.ts")))))
            app.localStore.saveChannelCache("p0", ChannelCache.encodeChannelLoad(old), System.currentTimeMillis())
            val load = ChannelGroupsLoad(listOf(ChannelGroup("News", listOf(one)), ChannelGroup("Sport", listOf(two))))
            app.localStore.saveChannelCache("p1", ChannelCache.encodeChannelLoad(load), System.currentTimeMillis())
            // c2 becomes p1's only favourite and is expected later as the single favorites child.
            app.localStore.upsertFavorite("p1", "c2", "Two")
            // The first playlist watched, then the one watched last: the car browses the latter.
            app.localStore.addRecentChannel("p0", "c0", "Zero")
            // The pause keeps the two recent entries' timestamps apart, so p1's entry is strictly
            // the latest.
            Thread.sleep(20)
            app.localStore.addRecentChannel("p1", "c1", "One")
        }
        // The service feeds the browse tree from the stored channels as it starts; the listener stands where the
        // view model listens for tunes.
        AutomotiveBrowseCatalog.update(emptyList(), emptyList())
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        // A non-empty favourites list shows the service has finished loading the stored channels
        // into the catalog.
        idleUntil { AutomotiveBrowseCatalog.current().favoriteChannels.isNotEmpty() }
        // Robolectric binds by this registration, so the binder the created service returns for
        // the library interface is what the browser's bind receives.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            service.onBind(android.content.Intent(androidx.media3.session.MediaLibraryService.SERVICE_INTERFACE)),
        )
        val tuned = mutableListOf<String>()
        AutomotiveTuneBridge.setListener { tuned += it }
        val browser = MediaBrowser.Builder(app, SessionToken(app, ComponentName(app, PlaybackService::class.java)))
            .buildAsync().await()
        // Asks for the first page of up to 100 children; value!! fails the test when the result
        // carries no list.
        fun children(parent: String) = browser.getChildren(parent, 0, 100, null).await().value!!.map { it.mediaId }
        // The root holds the two sections in this order, and the groups come from p1's cache as
        // News then Sport.
        assertEquals(listOf("favorites", "groups"), children("/"))
        assertEquals(listOf("channel/c2"), children("favorites"))
        assertEquals(listOf(AutomotiveBrowseIds.group("News"), AutomotiveBrowseIds.group("Sport")), children("groups"))
        assertEquals(listOf("channel/c1"), children(AutomotiveBrowseIds.group("News")))
        // Setting a channel/ media id on the browser counts as a tune, and the listener receives
        // the bare channel id.
        browser.setMediaItem(MediaItem.Builder().setMediaId("channel/c1").build())
        idleUntil { tuned.isNotEmpty() }
        assertEquals(listOf("c1"), tuned)
        // Releasing the browser and clearing the listener keeps the bridge from calling this
        // test's list after it ends.
        browser.release()
        AutomotiveTuneBridge.setListener(null)
    }
}
