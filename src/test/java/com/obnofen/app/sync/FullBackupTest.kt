/*
 * Runs a full backup round trip through the settings screen. A playlist, a favourite and a user
 * agent are set, then exported to a temp file through the system picker. The store is emptied, and
 * the file is imported back after its preview. The user agent then in force is checked on the next
 * playlist download, which an inline server records.
 */
package com.obnofen.app.sync

import android.net.Uri
import com.obnofen.app.ui.ScreenDriver.addM3u
import com.obnofen.app.ui.ScreenDriver.answerPicker
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.shared.i18n.AppStringsProvider
import com.obnofen.shared.settings.AppLocale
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

/** A full backup exported to a file the user picks restores, after its preview, into an emptied app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FullBackupTest {
    private val files = FileServer(mapOf("/local.m3u" to m3u("Local One"))).start()
    private val strings = AppStringsProvider.forLocale(AppLocale.EN)

    /**
     * Holds the User-Agent header of the last request agentServer saw; that server answers every
     * call with the same one-channel M3U list.
     */
    private var agent: String? = null
    private val agentServer = object : StubServer() {
        override fun handle(call: Call) = ok(m3u("Agent Chan")).also { agent = call.headers.getFirst("User-Agent") }
    }.start()

    /**
     * Both servers start when the test object is made, so each is closed after the test.
     */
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
        launch()
        addM3u("Local", files.baseUrl + "/local.m3u")
        await("Local One")
        vm.toggleFavorite(vm.state.value.channelGroups.first().channels.first())
        awaitThat("favourite stored") { runBlocking { app.localStore.getFavorites() }.isNotEmpty() }

        val file = File.createTempFile("backup", ".json")
        open("Settings", "Language")
        // Set before the export, so the file carries Backup/1.
        setUserAgent("Backup/1")
        click(strings.backupExport)
        answerPicker(Uri.fromFile(file))
        awaitThat("backup written") { file.length() > 0 }
        // Changed after the export, so finding Backup/1 later shows it came from the restore.
        setUserAgent("Later/2")

        // Empties the store directly, so the restore has to bring back the one playlist and the
        // one favourite.
        runBlocking {
            app.localStore.savePlaylists(emptyList())
            app.localStore.deleteFavorite(app.localStore.getFavorites().single().playlistId, app.localStore.getFavorites().single().channelId)
        }
        click(strings.backupImport)
        answerPicker(Uri.fromFile(file))
        await(strings.backupImportPreviewTitle)
        // The preview body's first line, formatted with 1, must appear on screen; the screen text
        // serves as the failure message.
        assertTrue(text(), text().contains(strings.backupImportPreviewBody.substringBefore('\n').format(1)))
        click(strings.backupImportReplace)
        awaitThat("playlist and favourite restored") {
            runBlocking { app.localStore.getPlaylists().map { it.name } == listOf("Local") && app.localStore.getFavorites().size == 1 }
        }
        awaitThat("the user told") { ShadowToast.getTextOfLatestToast() == "Backup restored" }
        // The restored user agent goes with the next request.
        vm.navigateBack()
        // This new download must carry the restored agent, not Later/2.
        addM3u("Agent", agentServer.baseUrl + "/list.m3u")
        await("Agent Chan")
        assertEquals("Backup/1", agent)
    }
}
