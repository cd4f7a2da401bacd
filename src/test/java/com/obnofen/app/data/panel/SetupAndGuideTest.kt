package com.obnofen.app.data.panel

import com.obnofen.app.ObnofenConfig
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.stubs.PanelStandIn
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SetupAndGuideTest {
    private val panel = PanelStandIn(token = "secret")

    @After
    fun stop() = panel.close()

    @Test
    fun qrSetupSessionIsCreatedPolledAndYieldsTheSubmittedPlaylist() {
        ObnofenConfig.panelUrl = panel.playlistsUrl
        val setup = SetupRepository()
        // The base is derived from the playlists URL, and every setup call below takes it.
        val base = SetupUrlResolver.resolveBaseUrl(ObnofenConfig.panelUrl)
        val session = setup.createSession(base)
        assertEquals("pending", setup.poll(base, session.code).status)

        // The TV shows its setup page URL as a QR code; the phone scans it and submits a playlist for that code.
        val qr = SetupUrlResolver.buildSetupPageUrl(base, session.code, setup.resolveUserId(base, "secret")!!)
        val scanned = SetupUrlResolver.parseSetupQrContent(qr)!!
        assertEquals(SetupUrlResolver.SetupQrPayload(session.code, "user-1"), scanned)
        assertNull(setup.resolveUserId(base, "wrong"))
        // The name is sent with spaces around it, but the polled playlist reads "Home", so it gets
        // trimmed on the way.
        setup.submitPlaylist(
            base, scanned.code, " Home ", PlaylistType.XTREAM, userId = scanned.userId,
            server = "http://tv.example", username = "u", password = "p", epgUrl = "http://tv.example/xmltv.php",
        )

        val playlist = setup.dtoToPlaylist(setup.poll(base, session.code).playlist!!)
        assertEquals("Home", playlist.name)
        assertEquals(PlaylistType.XTREAM, playlist.type)
        assertEquals("http://tv.example", playlist.server)
        assertEquals("http://tv.example/xmltv.php", playlist.epgUrl)

        // A code the panel never issued is refused with the panel's message.
        val refused = runCatching { setup.submitPlaylist(base, "NOPE1234", "X", PlaylistType.M3U_URL) }.exceptionOrNull()
        assertEquals(SetupException.Server("unknown or expired code"), refused)
    }

    @Test
    fun epgGuideIsFetchedInBatchesAndAWrongTokenGetsNoProgrammes() {
        val hour = 3_600_000L
        panel.epgPrograms = listOf(0L, 2L, 9L).map { h ->
            buildJsonObject { put("channelId", "ch150"); put("title", "Show $h"); put("startMs", h * hour); put("stopMs", (h + 1) * hour) }
        }
        val keys = (1..150).map { "ch$it" }
        val hub = EpgHubClient()
        // The window runs from 1 h to 5 h. Show 0 (0–1 h) ends at the window's start and Show 9
        // (9–10 h) begins after its end, so only Show 2 (2–3 h) comes back.
        val fetch = hub.fetchGuide(panel.baseUrl, "secret", keys, fromMs = hour, toMs = 5 * hour)
        assertEquals(listOf("Show 2"), fetch.programs.map { it.title })
        assertEquals(150, fetch.channelKeyCount)
        assertEquals(EpgHubClient.batchCountFor(150), fetch.batchCount)
        // All programmes sit under ch150, the last of the 150 keys, so the guide holds them only
        // if the batch carrying that key succeeds.
        assertEquals(2, fetch.successfulBatchCount)

        val refused = hub.fetchGuide(panel.baseUrl, "wrong", keys, fromMs = 0, toMs = 10 * hour)
        assertTrue(refused.programs.isEmpty())
    }
}
