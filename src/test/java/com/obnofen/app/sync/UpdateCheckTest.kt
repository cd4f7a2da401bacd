package com.obnofen.app.sync

import android.app.DownloadManager
import android.provider.Settings
import com.obnofen.app.BuildConfig
import com.obnofen.app.ObnofenApp
import com.obnofen.app.ObnofenConfig
import com.obnofen.app.R
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.shared.i18n.AppStringsProvider
import com.obnofen.shared.settings.AppLocale
import com.obnofen.stubs.PanelStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The update check at start and from the settings, Download through the installer (leading to the install permission where the device refuses installs), a malformed panel or update URL as an error. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpdateCheckTest {
    private val panel = PanelStandIn(token = "secret")
    private val strings = AppStringsProvider.forLocale(AppLocale.EN)

    @After
    fun stop() {
        closeAll()
        panel.close()
    }

    /** The panel as the panel dialog left it before this start (ObnofenApp restores the URL into ObnofenConfig). */
    private fun panelSet(url: String) {
        runBlocking { app.localStore.setSetting(ObnofenApp.KEY_PANEL_URL, url) }
        ObnofenConfig.panelUrl = url
    }

    @Test
    fun aNewerVersionOnThePanelShowsTheUpdateDialogAtStartDownloadStartsTheInstallersDownloadAndMalformedUrlsGiveAnError() {
        panel.appUpdate = buildJsonObject { put("versionCode", BuildConfig.VERSION_CODE + 1); put("versionName", "9.0.0"); put("url", "/files/obnofen.apk") }
        panelSet(panel.playlistsUrl)
        launch()
        await("Add playlist")
        await("Update 9.0.0")
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        click("Download")
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        assertEquals("${panel.baseUrl}/files/obnofen.apk", shadowOf(downloads.getRequest(0)).uri.toString())
        // The device refuses installs from the app: the user is told and led to the setting.
        assertEquals(app.getString(R.string.update_install_permission_required), vm.state.value.error)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        vm.clearError()

        // An update whose URL is malformed: an error and no download.
        panel.appUpdate = buildJsonObject { put("versionCode", BuildConfig.VERSION_CODE + 1); put("versionName", "9.0.0"); put("url", "ftp://127.0.0.1/obnofen.apk") }
        open("Settings", "Language")
        click(strings.checkUpdates)
        await("Update 9.0.0")
        click("Download")
        awaitThat("the malformed update URL reported") { vm.state.value.error != null }
        assertEquals(1, downloads.requestCount)
        vm.clearError()

        panelSet("http://bad host/api/v1/playlists")
        click(strings.checkUpdates)
        awaitThat("the malformed panel URL reported") { vm.state.value.error != null }
    }
}
