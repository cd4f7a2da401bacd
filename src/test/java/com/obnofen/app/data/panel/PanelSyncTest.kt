package com.obnofen.app.data.panel

import androidx.room.Room
import com.obnofen.app.ObnofenConfig
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.ObnofenDatabase
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.security.CredentialVault
import com.obnofen.app.data.security.SecureSettings
import com.obnofen.shared.panel.HealthSync
import com.obnofen.shared.panel.PanelException
import com.obnofen.shared.playlist.PlaylistDiffSyncCloud
import com.obnofen.shared.playlist.PlaylistDiffSyncPair
import com.obnofen.shared.profile.ProfileSyncCloud
import com.obnofen.stubs.PanelStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PanelSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val panel = PanelStandIn(token = "secret")
    private val repository = PanelRepository()

    /**
     * Each call makes a new in-memory database, so two stores share nothing except what passes
     * through the panel.
     */
    private fun newStore() = LocalStore(
        Room.inMemoryDatabaseBuilder(app, ObnofenDatabase::class.java).build().dao(), CredentialVault(app), SecureSettings(app),
    )

    @Before
    fun pointAtPanel() = runBlocking {
        // The panel settings as the app keeps them: the URL in ObnofenConfig, the token in the secure store.
        ObnofenConfig.panelUrl = panel.playlistsUrl
        newStore().setSetting("panel_token", "secret")
        ObnofenConfig.panelToken = newStore().getSetting("panel_token").orEmpty()
    }

    @After
    fun stop() = panel.close()

    @Test
    fun playlistsPushedFromOneStoreComeBackIntoAnother() = runBlocking {
        val phone = newStore()
        phone.savePlaylists(listOf(
            Playlist("1", "Home", PlaylistType.XTREAM, server = "http://127.0.0.1:1", username = "u", password = "p"),
            Playlist("2", "Radio", PlaylistType.M3U_URL, url = "http://127.0.0.1:1/radio.m3u"),
        ))
        repository.pushPlaylists(phone.getPlaylists())

        val tv = newStore()
        // The tv store has synced nothing yet, so the fetch must come back Updated; otherwise the
        // cast fails the test.
        val fetched = repository.fetchPlaylistsIfChanged(tv.getPlaylistSyncVersion()) as PlaylistFetchResult.Updated
        tv.savePlaylists(fetched.payload.playlists)
        tv.setPlaylistSyncVersion(fetched.payload.version)
        assertEquals(phone.getPlaylists(), tv.getPlaylists())
        // Asking again with the saved version gets Unchanged, carrying that same version and no
        // playlists.
        assertEquals(PlaylistFetchResult.Unchanged(fetched.payload.version), repository.fetchPlaylistsIfChanged(tv.getPlaylistSyncVersion()))

        ObnofenConfig.panelToken = "wrong"
        // runCatching keeps the thrown exception as a value, so it can be compared by equality
        // with PanelException.Http(401).
        assertEquals(PanelException.Http(401), runCatching { repository.fetchPlaylists() }.exceptionOrNull())
    }

    @Test
    fun aDiffPushOverANewerServerVersionGetsTheConflictThenMergesAndRetries() {
        val home = Playlist("1", "Home", PlaylistType.M3U_URL, url = "http://127.0.0.1:1/a.m3u")
        repository.pushPlaylists(listOf(home))
        // A null known version forces the full payload, and its version is the base that both
        // diffs below start from.
        val base = (repository.fetchPlaylistsIfChanged(null) as PlaylistFetchResult.Updated).payload
        // Another device renames the playlist first, so the panel's version moves on.
        val renamed = repository.pushPlaylistsDiff(base.version, listOf(home.copy(name = "Living room")), emptyList())

        val sport = Playlist("2", "Sport", PlaylistType.M3U_URL, url = "http://127.0.0.1:1/s.m3u")
        // Pushed against the now stale base version, the diff is refused. The
        // PanelConflictException carries the server's current version and playlists.
        val conflict = runCatching { repository.pushPlaylistsDiff(base.version, listOf(sport), emptyList()) }
            .exceptionOrNull() as PanelConflictException
        assertEquals(renamed.version, conflict.serverVersion)
        assertEquals(listOf("Living room"), conflict.serverPlaylists.map { it.name })

        // Merges the local list with the server's, then diffs the merge against the server's list,
        // so the push carries only what differs from it. Removal ids are strings here and are
        // converted with toInt for the call.
        val merged = MergePlaylists.merge(listOf(home, sport), conflict.serverPlaylists)
        val changes = PlaylistDiff.compute(conflict.serverPlaylists, merged)
        // Retried with the server version taken from the conflict, the push is accepted. The other
        // device's rename is kept and Sport is added.
        val saved = repository.pushPlaylistsDiff(conflict.serverVersion, changes.upsert, changes.removeIds.map { it.toInt() })
        assertEquals(listOf("Living room", "Sport"), saved.playlists.map { it.name })
    }

    @Test
    fun prefsPushedAndFetchedRoundTripThroughUserPrefsSync() = runBlocking {
        // Nothing has been pushed yet, so fetchPrefs is null.
        assertNull(repository.fetchPrefs())
        val phone = newStore()
        phone.upsertFavorite("1", "ch7", "News 7")
        phone.setSetting(UserPrefsSync.audioPrefKey("1"), "pl")
        // collectLocal gathers the favorite and the per-playlist audio setting from one store;
        // applyLocal below writes them into the other.
        repository.pushPrefs(UserPrefsSync.collectLocal(phone))

        val tv = newStore()
        UserPrefsSync.applyLocal(tv, repository.fetchPrefs()!!)
        assertEquals(listOf("ch7"), tv.getFavorites().map { it.channelId })
        assertEquals("pl", tv.getSetting(UserPrefsSync.audioPrefKey("1")))
    }

    @Test
    fun channelHealthDiffSyncPairsAndProfilesRoundTripAndTheHealthyStreamIsRecommended() {
        assertNull(repository.fetchChannelHealth())
        val alive = HealthSync.ChannelHealthReportDto("1", "ch7", streamUrl = "http://127.0.0.1:1/b.ts", status = "ALIVE", thumbnailPath = "/data/t.jpg")
        repository.pushChannelHealth(HealthSync.HealthSyncDto(listOf(alive, alive.copy(channelId = "ch8", status = "DEAD"))))
        // Both reports were pushed with a thumbnail path, and both stored entries come back
        // without one.
        assertEquals(listOf(null, null), repository.fetchChannelHealth()!!.entries.map { it.thumbnailPath })
        // ch7's ALIVE report is recommended; ch8's only report is DEAD, so nothing is recommended
        // for it.
        assertEquals(alive.copy(thumbnailPath = null), repository.fetchChannelHealthRecommendation("1", "ch7"))
        assertNull(repository.fetchChannelHealthRecommendation("1", "ch8"))

        val pairs = PlaylistDiffSyncCloud.Dto(listOf(PlaylistDiffSyncPair("1", "2", intervalDays = 7)), reportedAtMs = 5)
        repository.pushPlaylistDiffSync(pairs)
        assertEquals(pairs, repository.fetchPlaylistDiffSync())
        val profiles = ProfileSyncCloud.Dto(activeProfileId = "kids", reportedAtMs = 5)
        repository.pushProfileSync(profiles)
        assertEquals(profiles, repository.fetchProfileSync())
    }

    @Test
    fun announcementsAreFetchedWithoutTheToken() {
        // Announcements are plain JSON objects with id, title and body, mapped into
        // PanelAnnouncement.
        panel.announcements = listOf(buildJsonObject { put("id", "a1"); put("title", "Maintenance"); put("body", "Tonight 2:00") })
        // With the token emptied, the call still succeeds.
        ObnofenConfig.panelToken = ""
        assertEquals(listOf(PanelAnnouncement("a1", "Maintenance", "Tonight 2:00")), repository.fetchAnnouncements())
    }
}
