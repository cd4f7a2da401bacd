package com.obnofen.app.sync

import android.net.Uri
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.shared.i18n.AppStringsProvider
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.stubs.Call
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.StubServer
import com.obnofen.stubs.ok
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Issue 15: a full backup exported to a file the user picks restores, after its preview, into an emptied app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FullBackupTest {
    private val files = FileServer(mapOf("/local.m3u" to AppHarness.m3u("Local One"))).start()
    private val h = AppHarness()
    private val strings = AppStringsProvider.forLocale(AppParitySettings().locale)

    private var agent: String? = null
    private val agentServer = object : StubServer() {
        override fun handle(call: Call) = ok(AppHarness.m3u("Agent Chan")).also { agent = call.headers.getFirst("User-Agent") }
    }.start()

    @After
    fun stop() {
        files.close()
        agentServer.close()
    }

    private fun setUserAgent(value: String) {
        click(strings.userAgent)
        type(strings.userAgent, value)
        click("Save")
    }

    @Test
    fun aFullBackupExportedToAFileRestoresIntoAnEmptiedAppAndItsSettingsActAtOnce() {
        h.launch()
        h.addM3u("Local", files.baseUrl + "/local.m3u")
        h.await("Local One")
        h.vm.toggleFavorite(h.vm.state.value.channelGroups.first().channels.first())
        h.until("favourite stored") { runBlocking { h.app.localStore.getFavorites() }.isNotEmpty() }

        val file = File.createTempFile("backup", ".json")
        h.open("Settings", "Language")
        setUserAgent("Backup/1")
        click(strings.backupExport)
        h.answerPicker(Uri.fromFile(file))
        h.until("backup written") { file.length() > 0 }
        setUserAgent("Later/2")

        runBlocking {
            h.app.localStore.savePlaylists(emptyList())
            h.app.localStore.deleteFavorite(h.app.localStore.getFavorites().single().playlistId, h.app.localStore.getFavorites().single().channelId)
        }
        click(strings.backupImport)
        h.answerPicker(Uri.fromFile(file))
        h.await(strings.backupImportPreviewTitle)
        assertTrue(text(), text().contains(strings.backupImportPreviewBody.substringBefore('\n').format(1)))
        click(strings.backupImportReplace)
        h.until("playlist and favourite restored") {
            runBlocking { h.app.localStore.getPlaylists().map { it.name } == listOf("Local") && h.app.localStore.getFavorites().size == 1 }
        }
        h.until("the user told") { ShadowToast.getTextOfLatestToast() == "Backup restored" }
        // The restored user agent goes with the next request.
        h.vm.navigateBack()
        h.addM3u("Agent", agentServer.baseUrl + "/list.m3u")
        h.await("Agent Chan")
        assertEquals("Backup/1", agent)
    }
}
