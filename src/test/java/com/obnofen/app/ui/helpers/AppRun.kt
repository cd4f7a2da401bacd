package com.obnofen.app.ui.helpers

import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.ObnofenConfig
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.ObnofenViewModelFactory
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.clickUntilShown
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.roots
import com.obnofen.app.ui.ScreenDriver.runUntil
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the app as the player helpers' tests need it: launched from the launcher, its screens awaited, keys pressed. */
internal class AppRun {
    val app = RuntimeEnvironment.getApplication() as ObnofenApp
    val closing = mutableListOf<AutoCloseable>()

    /** The media session service is a host Robolectric can't bind (unless [bindable]); WorkManager starts as the manifest would start it. */
    fun start(bindable: Boolean = false) {
        if (!bindable) shadowOf(app).declareComponentUnbindable(ComponentName(app, PlaybackService::class.java))
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
    }

    fun stop() {
        closing.forEach { it.close() }
        ObnofenConfig.panelUrl = ObnofenConfig.DEFAULT_PANEL_URL
        ObnofenConfig.panelToken = ""
    }

    fun savePlaylist(playlist: Playlist) = runBlocking { app.localStore.savePlaylists(listOf(playlist)) }

    /** Launches MainActivity from the launcher and returns its view model. */
    fun launch(): ObnofenViewModel {
        val activity = Robolectric
            .buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
            .setup().also { repeat(10) { Thread.sleep(30); settle(2) } }.get()
        return ViewModelProvider(activity, ObnofenViewModelFactory(app))[ObnofenViewModel::class.java]
    }

    /** Clicks [control] until [shows] is on screen: a click that lands while start-up loads still update the state is at times lost. */
    fun open(control: String, shows: String) {
        if (!clickUntilShown(control, shows)) await(shows)
    }

    fun await(label: String, gone: Boolean = false) = awaitThat("\"$label\" ${if (gone) "gone" else "shown"}") {
        (find(label) == null) == gone
    }

    fun awaitThat(what: String, done: () -> Boolean) {
        if (!runUntil(done = done)) error("never $what:\n${text()}")
    }

    /** Sends a key press (down and up) to the newest window, as the remote would. */
    fun press(keyCode: Int) {
        val now = SystemClock.uptimeMillis()
        roots().last().dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
        roots().last().dispatchKeyEvent(KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0))
        settle()
    }
}
