package com.obnofen.app.sync

import android.net.Uri
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.shared.i18n.AppStringsProvider
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.stubs.FileServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Issue 15: a full backup exported to a file the user picks restores, after its preview, into an emptied app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FullBackupTest {
    private val files = FileServer(mapOf("/local.m3u" to AppHarness.m3u("Local One"))).start()
    private val h = AppHarness()
    private val strings = AppStringsProvider.forLocale(AppParitySettings().locale)

    @After
    fun stop() = files.close()

    @Test
    fun aFullBackupExportedToAFileRestoresIntoAnEmptiedApp() {
        h.launch()
        h.addM3u("Local", files.baseUrl + "/local.m3u")
        h.await("Local One")
        h.vm.toggleFavorite(h.vm.state.value.channelGroups.first().channels.first())
        h.until("favourite stored") { runBlocking { h.app.localStore.getFavorites() }.isNotEmpty() }

        val file = File.createTempFile("backup", ".json")
        h.open("Settings", "Language")
        click(strings.backupExport)
        h.answerPicker(Uri.fromFile(file))
        h.until("backup written") { file.length() > 0 }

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
    }
}
