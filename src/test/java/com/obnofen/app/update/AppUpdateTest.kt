package com.obnofen.app.update

import com.obnofen.app.BuildConfig
import com.obnofen.app.ObnofenConfig
import com.obnofen.stubs.PanelStandIn
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppUpdateTest {
    private val panel = PanelStandIn(token = "secret")

    @After
    fun stop() = panel.close()

    @Test
    fun noUpdateIsOfferedWhenThePanelHasTheCurrentBuild() {
        ObnofenConfig.panelUrl = panel.playlistsUrl
        val checker = AppUpdateChecker()
        panel.appUpdate = buildJsonObject {
            // Same code and name as the build under test, so checkUpdate must return null.
            put("versionCode", BuildConfig.VERSION_CODE); put("versionName", BuildConfig.VERSION_NAME); put("url", "/files/obnofen.apk")
        }
        assertNull(checker.checkUpdate(ObnofenConfig.panelUrl, BuildConfig.VERSION_CODE))
    }
}
