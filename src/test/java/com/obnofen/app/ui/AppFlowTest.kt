package com.obnofen.app.ui

import android.content.ComponentName
import android.content.Intent
import android.view.KeyEvent
import androidx.work.Configuration
import androidx.work.WorkManager
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.panel.SetupRepository
import com.obnofen.app.data.panel.SetupUrlResolver
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.clickUntilShown
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.roots
import com.obnofen.app.ui.ScreenDriver.runUntil
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.PanelStandIn
import com.obnofen.stubs.XtreamServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Profiles, PINs, parental locks, QR setup, announcements, exit confirm and the Xtream connection limit, from the app's start. */
/** The app from its start under Robolectric, driven through its screens (ScreenDriver) and the stand-ins. */
abstract class AppFlowTest {
    protected val app = (RuntimeEnvironment.getApplication() as ObnofenApp).also {
        if (!WorkManager.isInitialized()) WorkManager.initialize(it, Configuration.Builder().build())
    }

    @Before
    fun mediaSessionHostUnbindable() {
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PlaybackService::class.java))
    }

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    protected fun launch(): ActivityController<MainActivity> = Robolectric
        .buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        .setup().also { launched += it; repeat(10) { Thread.sleep(30); settle(2) } }

    /** A test's activities left open keep a later test's dialogs from showing. */
    @After
    fun closeActivities() {
        ScreenDriver.close(launched)
    }

    protected fun await(label: String, gone: Boolean = false) {
        if (!runUntil { (find(label) == null) == gone }) error("\"$label\" ${if (gone) "still" else "never"} on screen:\n${text()}")
    }

    /** Clicks [control] until [shows] is on screen (a click during start-up loads may be lost). */
    protected fun open(control: String, shows: String) {
        if (!clickUntilShown(control, shows)) await(shows)
    }

    /** Back in the newest window (a dialog closes itself). */
    protected fun back() {
        val root = roots().last()
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        settle()
    }

    protected fun addM3u(url: String) {
        open("Add playlist", "M3U URL")
        type("Name", "Home")
        type("M3U URL", url)
        click("Save")
    }

    protected fun setPanel(panel: PanelStandIn) {
        open("Sync with panel", "Panel URL")
        type("Panel URL", panel.playlistsUrl)
        type("Panel token", "secret")
        click("Save")
    }

    protected fun m3u(base: String, vararg channels: Pair<String, String>) = "#EXTM3U\n" + channels.joinToString("") { (name, group) ->
        "#EXTINF:-1 group-title=\"$group\",$name\n$base/${name.replace(" ", "")}.ts\n"
    }
}
