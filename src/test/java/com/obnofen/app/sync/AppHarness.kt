package com.obnofen.app.sync

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app from its launcher start, driven through its screens (ScreenDriver) for issue 15's tests. */
class AppHarness {
    val app: ObnofenApp = RuntimeEnvironment.getApplication() as ObnofenApp
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val vm: ObnofenViewModel get() = ViewModelProvider(activity)[ObnofenViewModel::class.java]

    init {
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PlaybackService::class.java))
        // Android starts WorkManager through androidx.startup, which Robolectric doesn't run.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
    }

    fun launch() = apply {
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        repeat(30) { Thread.sleep(30); settle(2) }
        await("Add playlist")
    }

    /** Runs the app until [check] holds: its loads run on background threads (database, network). */
    fun until(what: String, check: () -> Boolean) {
        repeat(300) {
            if (check()) return
            Thread.sleep(25)
            settle(2)
        }
        error("never: $what\n${text()}")
    }

    fun await(label: String, gone: Boolean = false) = until("\"$label\" ${if (gone) "gone" else "shown"}") { (find(label) == null) == gone }

    /** Clicks [control] until [shows] is on screen (a click during start-up loads is at times not shown). */
    fun open(control: String, shows: String) {
        repeat(8) {
            if (find(shows) != null) return
            click(control)
            repeat(40) { if (find(shows) != null) return; Thread.sleep(25); settle(2) }
        }
        await(shows)
    }

    fun addM3u(name: String, url: String) {
        open("Add playlist", "M3U URL")
        type("Name", name)
        type("M3U URL", url)
        click("Save")
    }

    fun setPanel(url: String, token: String) {
        open("Sync with panel", "Panel URL")
        type("Panel URL", url)
        type("Panel token", token)
        click("Save")
    }

    /** Answers the system picker the app just opened with [uri], as a user picking a file would. */
    fun answerPicker(uri: Uri) {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        until("a picker opened") {
            started = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .firstOrNull { it.intent.action == Intent.ACTION_OPEN_DOCUMENT || it.intent.action == Intent.ACTION_CREATE_DOCUMENT }
            started != null
        }
        val picker = started!!
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        settle()
    }

    companion object {
        fun m3u(vararg channels: String) = "#EXTM3U\n" + channels.joinToString("") {
            "#EXTINF:-1 tvg-id=\"${it.lowercase().replace(' ', '.')}\" group-title=\"All\",$it\nhttp://127.0.0.1:1/${it.length}.m3u8\n"
        }
    }
}
