package com.obnofen.app.update

import android.app.DownloadManager
import com.obnofen.app.BuildConfig
import com.obnofen.app.ObnofenConfig
import com.obnofen.stubs.PanelStandIn
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppUpdateTest {
    private val panel = PanelStandIn(token = "secret")

    @After
    fun stop() = panel.close()

    @Test
    fun aNewerBuildIsOfferedAndDownloadedAndNoneWhenCurrent() {
        ObnofenConfig.panelUrl = panel.playlistsUrl
        val checker = AppUpdateChecker()
        panel.appUpdate = buildJsonObject {
            put("versionCode", BuildConfig.VERSION_CODE + 1); put("versionName", "9.0.0"); put("url", "/files/obnofen.apk")
        }
        val update = checker.checkUpdate(ObnofenConfig.panelUrl, BuildConfig.VERSION_CODE)!!
        assertEquals("9.0.0", update.versionName)
        val downloadUrl = checker.resolveDownloadUrl(ObnofenConfig.panelUrl, update)
        assertEquals("${panel.baseUrl}/files/obnofen.apk", downloadUrl)

        val app = RuntimeEnvironment.getApplication()
        ApkUpdateInstaller(app).startDownload(downloadUrl, update.versionName)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(downloadUrl, shadowOf(downloads.getRequest(0)).uri.toString())

        panel.appUpdate = buildJsonObject {
            put("versionCode", BuildConfig.VERSION_CODE); put("versionName", BuildConfig.VERSION_NAME); put("url", "/files/obnofen.apk")
        }
        assertNull(checker.checkUpdate(ObnofenConfig.panelUrl, BuildConfig.VERSION_CODE))
    }
}
