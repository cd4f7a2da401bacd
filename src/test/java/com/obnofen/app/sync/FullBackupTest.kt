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
import com.obnofen.app.ui.ScreenDriver.vm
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

/** A full backup exported to a file the user picks restores, after its preview, into an emptied app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FullBackupTest {
    private val files = FileServer(mapOf("/local.m3u" to m3u("Local One"))).start()
    private val strings = AppStringsProvider.forLocale(AppParitySettings().locale)

    @After
    fun stop() = files.close()

    @Test
    fun aFullBackupExportedToAFileRestoresIntoAnEmptiedApp() {
        launch()
        await("Add playlist")
        addM3u("Local", files.baseUrl + "/local.m3u")
        await("Local One")
        vm.toggleFavorite(vm.state.value.channelGroups.first().channels.first())
        awaitThat("favourite stored") { runBlocking { app.localStore.getFavorites() }.isNotEmpty() }

        val file = File.createTempFile("backup", ".json")
        open("Settings", "Language")
        click(strings.backupExport)
        answerPicker(Uri.fromFile(file))
        awaitThat("backup written") { file.length() > 0 }

        runBlocking {
            app.localStore.savePlaylists(emptyList())
            app.localStore.deleteFavorite(app.localStore.getFavorites().single().playlistId, app.localStore.getFavorites().single().channelId)
        }
        click(strings.backupImport)
        answerPicker(Uri.fromFile(file))
        await(strings.backupImportPreviewTitle)
        assertTrue(text(), text().contains(strings.backupImportPreviewBody.substringBefore('\n').format(1)))
        click(strings.backupImportReplace)
        awaitThat("playlist and favourite restored") {
            runBlocking { app.localStore.getPlaylists().map { it.name } == listOf("Local") && app.localStore.getFavorites().size == 1 }
        }
    }
}
