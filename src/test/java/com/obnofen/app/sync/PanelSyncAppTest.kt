/*
 * Tests syncing playlists, favourites and channel health with a panel run locally behind a token.
 * Some tests sync from the app's panel dialog and one calls PanelSync directly. One test merges
 * playlists and favourites both ways and recovers from a refused token. One answers a
 * failover-group conflict each way, and one checks that playlists made in the app get the next
 * free panel ids and are pushed.
 */
package com.obnofen.app.sync

import com.obnofen.app.ObnofenConfig
import com.obnofen.app.data.panel.PanelSync
import com.obnofen.app.data.panel.UserPrefsSync
import com.obnofen.app.ui.ScreenDriver.addM3u
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.setPanel
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.failover.FailoverMemberDto
import com.obnofen.shared.i18n.AppStringsProvider
import com.obnofen.shared.panel.HealthSync
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.PanelStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Panel sync both ways from the panel dialog, and the playlist rules the sync rests on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanelSyncAppTest {
    /**
     * With any other token, such as wrong below, the sync ends in an error in the app.
     */
    private val panel = PanelStandIn(token = "secret")
    private val files = FileServer(
        mapOf("/local.m3u" to m3u("Local One"), "/p1.m3u" to m3u("Panel Chan"), "/p2.m3u" to m3u("Other Chan")),
    ).start()
    private val strings = AppStringsProvider.forLocale(com.obnofen.shared.settings.AppLocale.EN)

    @After
    fun stop() {
        // The activity closes and the looper runs dry before the next test.
        closeAll()
        panel.close()
        files.close()
    }

    /**
     * Builds a panel playlist entry of type M3U_URL that points at one of the file server's lists.
     */
    private fun panelPlaylist(id: Int, name: String, path: String): JsonObject =
        buildJsonObject { put("id", id); put("name", name); put("type", "M3U_URL"); put("url", files.baseUrl + path) }

    /**
     * Returns the channel names of the favourites in the panel's prefs document, or an empty list
     * when there is no such document.
     */
    private fun panelFavoriteIds() = panel.docs["prefs"]?.jsonObject?.get("favorites")?.jsonArray.orEmpty()
        .map { it.jsonObject["channelName"]!!.jsonPrimitive.content }

    @Test
    fun panelPlaylistsAndFavouritesSyncBothWaysFromThePanelDialog() {
        // The panel starts with two playlists and a prefs document holding one favourite on
        // playlist 1.
        panel.playlists = listOf(panelPlaylist(1, "Panel One", "/p1.m3u"), panelPlaylist(2, "Panel Two", "/p2.m3u"))
        panel.version = 1
        panel.docs["prefs"] = Json.encodeToJsonElement(
            UserPrefsSync.UserPrefsDto.serializer(),
            UserPrefsSync.UserPrefsDto(favorites = listOf(UserPrefsSync.FavoriteDto(playlistId = "1", channelId = "panel.chan", channelName = "Panel Chan", addedAt = 5))),
        )
        launch()
        addM3u("Local", files.baseUrl + "/local.m3u")
        await("Local One")
        open("Settings", "Language")
        // Prefs sync is turned on before the panel is set, so the syncs that follow include
        // favourites.
        click(strings.prefsSync)
        awaitThat("prefs sync on") { vm.state.value.prefsSyncEnabled }
        vm.navigateBack()

        // The wrong token comes first; the error it leaves must clear with the next sync that
        // succeeds.
        setPanel(panel.playlistsUrl, "wrong")
        awaitThat("the refused sync's error") { vm.state.value.error != null }
        setPanel(panel.playlistsUrl, "secret")
        awaitThat("the error gone with a sync that succeeds") { vm.state.value.error == null }
        awaitThat("both playlists in the app and the local one on the panel") {
            runBlocking { app.localStore.getPlaylists().map { it.name }.toSet() } == setOf("Local", "Panel One", "Panel Two") &&
                panel.playlists.map { it["name"]!!.jsonPrimitive.content }.toSet() == setOf("Local", "Panel One", "Panel Two")
        }
        // There are three distinct ids on the panel, so the local playlist got one of its own.
        assertEquals(3, panel.playlists.map { it["id"] }.toSet().size)
        awaitThat("the panel's favourite in the app") { runBlocking { app.localStore.getFavorites() }.any { it.channelId == "panel.chan" } }

        // After the sync, the selected playlist has a numeric panel id and its channels are loaded
        // again, so the first channel below is Local One.
        awaitThat("the local playlist selected again under its panel id") {
            vm.state.value.selectedPlaylist?.id?.toIntOrNull() != null && vm.state.value.channelGroups.isNotEmpty()
        }
        vm.toggleFavorite(vm.state.value.channelGroups.first().channels.first())
        awaitThat("the app's favourite on the panel") { "Local One" in panelFavoriteIds() }
        // The panel's earlier favourite stays next to the new one.
        assertTrue("Panel Chan" in panelFavoriteIds())
    }

    @Test
    fun aConflictingPanelFailoverDatabaseAsksAndEachAnswerStoresWhatItSays() {
        // The local store and the panel both have group g1, but with different names and members.
        // The panel also reports channel b as alive.
        val mine = FailoverGroupDto("g1", "Mine", listOf(FailoverMemberDto("1", "a")))
        val remote = HealthSync.HealthSyncDto(
            entries = listOf(HealthSync.ChannelHealthReportDto("1", "b", status = "ALIVE", checkedAtMs = 5)),
            failoverGroups = listOf(FailoverGroupDto("g1", "Theirs", listOf(FailoverMemberDto("1", "a"), FailoverMemberDto("1", "b", 1)))),
        )
        // Writes the panel's version of channel-health. It is written again before the second
        // sync, because the first sync pushes the local groups over it.
        val offer = { panel.docs["channel-health"] = Json.encodeToJsonElement(HealthSync.HealthSyncDto.serializer(), remote) }
        val store = app.localStore
        // Stored before launch, so the first sync finds the conflict.
        runBlocking { store.saveFailoverConfig(FailoverConfig(groups = listOf(mine))) }
        offer()
        launch()
        await("Add playlist")
        setPanel(panel.playlistsUrl, "secret")
        await("Keep this device's")
        click("Keep this device's")
        // Keeping this device's groups still takes the panel's health entries, and pushes the kept
        // groups back to the panel.
        awaitThat("the local groups kept with the panel's health, and sent to the panel") {
            runBlocking { store.loadHealthPayload() }.let { it.failoverGroups == listOf(mine) && it.entries.any { e -> e.channelId == "b" } } &&
                "Mine" in panel.docs["channel-health"].toString()
        }
        offer()
        setPanel(panel.playlistsUrl, "secret")
        await("Use the panel's")
        click("Use the panel's")
        // The other answer stores the panel's groups exactly as they were.
        awaitThat("the panel's groups taken") { runBlocking { store.loadFailoverConfig() }.groups == remote.failoverGroups }
    }

    /**
     * Runs PanelSync straight against the store and a repository, configured through
     * ObnofenConfig, with no screens involved.
     */
    @Test
    fun playlistsMadeHereGetFreePanelIdsAndOneAddedWhileThePanelIsUnchangedIsPushed() = runBlocking {
        panel.playlists = listOf(panelPlaylist(1, "Panel One", "/p1.m3u"), panelPlaylist(2, "Panel Two", "/p2.m3u"))
        ObnofenConfig.panelUrl = panel.playlistsUrl
        ObnofenConfig.panelToken = "secret"
        val store = app.localStore
        val repository = com.obnofen.app.data.panel.PanelRepository()
        store.savePlaylists(listOf(repository.createManualM3u("Mine", files.baseUrl + "/local.m3u")))
        PanelSync(store, repository).sync(pushPrefs = false)
        // Ids from the panel stay 1 and 2, and the local playlist takes 3, the next free id. Ids
        // are compared as JSON text, so they must be unquoted numbers.
        assertEquals(listOf("1" to "Panel One", "2" to "Panel Two", "3" to "Mine"), panel.playlists.map { it["id"].toString() to it["name"]!!.jsonPrimitive.content })
        // After the merge, the app holds as many playlists as the panel.
        assertEquals(panel.playlists.size, store.getPlaylists().size)

        // A playlist added while the panel is unchanged is pushed with id 4, and the local ids
        // become the panel's.
        store.savePlaylists(store.getPlaylists() + repository.createManualM3u("Later", files.baseUrl + "/p2.m3u"))
        PanelSync(store, repository).sync(pushPrefs = false)
        assertEquals(listOf("Panel One", "Panel Two", "Mine", "Later"), panel.playlists.map { it["name"]!!.jsonPrimitive.content })
        assertEquals(listOf("1", "2", "3", "4"), store.getPlaylists().map { it.id })
        // With pushPrefs false, no prefs document is written.
        assertEquals(null, panel.docs["prefs"])
    }
}
