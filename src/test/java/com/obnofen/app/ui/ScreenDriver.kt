package com.obnofen.app.ui

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Picture
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.common.util.concurrent.Futures
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.playback.PlaybackService
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Drives the app under Robolectric without the Compose test rule: starts it as Android would, runs the main
 * looper, reads the semantics of every window (activity, dialogs, popups), clicks and types through
 * the semantics actions, runs workers, and writes what a screen shows to target/screens.
 */
object ScreenDriver {
    val app: ObnofenApp get() = RuntimeEnvironment.getApplication() as ObnofenApp

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** Stand-ins a test started, closed by [closeAll]. */
    val closing = mutableListOf<AutoCloseable>()

    /**
     * Starts the app's process as Android would: WorkManager starts through androidx.startup's provider, which
     * Robolectric doesn't run. The media session service is a host Robolectric can't bind, unless the test binds
     * the app's own ([bindable]).
     */
    fun startApp(bindable: Boolean = false): ObnofenApp = app.also {
        if (!WorkManager.isInitialized()) WorkManager.initialize(it, Configuration.Builder().build())
        if (!bindable) shadowOf(it).declareComponentUnbindable(ComponentName(it, PlaybackService::class.java))
    }

    /** Launches MainActivity with [intent] (the launcher's by default) and lets its start-up loads run. */
    fun launch(
        intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
        bindable: Boolean = false,
    ): ActivityController<MainActivity> {
        startApp(bindable)
        restartComposeDispatcher()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            .also { launched += it; repeat(10) { Thread.sleep(30); settle(2) } }
    }

    /**
     * Robolectric empties the main looper between tests. A post that Compose's UI dispatcher made after the last
     * test's [close] is lost with it, and the dispatcher, which waits for that post, never again runs a
     * recomposition: the next test's screen keeps its first frame. Clears its schedule and posts it again.
     */
    private fun restartComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        synchronized(field("lock").get(dispatcher)) {
            field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
            field("scheduledFrameDispatch").setBoolean(dispatcher, false)
        }
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }

    /** The view model of the newest activity launched. */
    val vm: ObnofenViewModel get() = viewModel(launched.last().get())

    fun viewModel(activity: MainActivity): ObnofenViewModel =
        ViewModelProvider(activity, ObnofenViewModelFactory(app))[ObnofenViewModel::class.java]

    /** Stores [playlist], as an earlier run of the app would have. */
    fun savePlaylist(playlist: Playlist) = runBlocking { app.localStore.savePlaylists(listOf(playlist)) }

    /** Closes every activity [launch] opened (see [close]) and the stand-ins in [closing]. */
    fun closeAll() {
        close(launched)
        launched.clear()
        closing.forEach { it.close() }
        closing.clear()
    }
    /**
     * Runs the main looper and draws every window once, as a frame would: a Compose view lays itself out
     * when drawn (lazy lists compose their items there).
     */
    fun settle(rounds: Int = 20) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        roots().filter { it.width > 0 && it.height > 0 }.forEach { root ->
            Picture().run { root.draw(beginRecording(root.width, root.height)); endRecording() }
        }
    }

    /**
     * Runs the app until [done] holds: its loads run on background threads (database, network). Gives up after
     * [rounds] of short sleeps and settles, but not before a minute has passed: a slow machine's first test is slow.
     */
    fun runUntil(rounds: Int = 200, done: () -> Boolean): Boolean {
        val deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1)
        var round = 0
        while (!done()) {
            if (++round > rounds && System.nanoTime() > deadline) return false
            Thread.sleep(25)
            settle(2)
        }
        return true
    }

    /**
     * Closes the activities a test launched and runs the looper dry: a test that ends with a frame still due
     * leaves Compose's shared main dispatcher waiting for it, and the next test's screens never recompose.
     */
    fun close(launched: List<ActivityController<*>>) {
        launched.filterNot { it.get().isDestroyed }.forEach { runCatching { it.pause().stop().destroy() } }
        settle()
    }

    /** Runs the app until [done] holds, or fails with the screen's text. */
    fun awaitThat(what: String, done: () -> Boolean) {
        if (!runUntil(done = done)) error("never $what:\n${text()}")
    }

    fun await(label: String, gone: Boolean = false) =
        awaitThat("\"$label\" ${if (gone) "gone" else "shown"}") { (find(label) == null) == gone }

    /** Runs the app until this view model's state holds [done], and gives that state, or fails. */
    fun ObnofenViewModel.await(what: String, done: (ObnofenUiState) -> Boolean): ObnofenUiState {
        awaitThat(what) { done(state.value) }
        return state.value
    }

    /** Clicks [control] until [shows] is on screen (see [clickUntilShown]), else waits for it. */
    fun open(control: String, shows: String) {
        if (!clickUntilShown(control, shows)) await(shows)
    }

    /** Sends a key press (down and up) to the newest window, as the remote would. */
    fun press(keyCode: Int) {
        val now = SystemClock.uptimeMillis()
        roots().last().dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
        roots().last().dispatchKeyEvent(KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0))
        settle()
    }

    /** Adds an M3U playlist through the add dialog, with its guide at [epgUrl] where one is given. */
    fun addM3u(name: String, url: String, epgUrl: String = "") {
        await("Add playlist")
        open("Add playlist", "M3U URL")
        type("Name", name)
        type("M3U URL", url)
        if (epgUrl.isNotEmpty()) type("EPG URL", epgUrl)
        click("Save")
    }

    fun setPanel(url: String, token: String) {
        open("Sync with panel", "Panel URL")
        type("Panel URL", url)
        type("Panel token", token)
        click("Save")
    }

    /** Answers the system file picker that [activity] just opened with [uri], as a user picking a file would. */
    fun answerPicker(uri: Uri, activity: Activity = launched.last().get()) {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        awaitThat("a picker opened") {
            started = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .firstOrNull { it.intent.action == Intent.ACTION_OPEN_DOCUMENT || it.intent.action == Intent.ACTION_CREATE_DOCUMENT }
            started != null
        }
        shadowOf(activity).receiveResult(started!!.intent, Activity.RESULT_OK, Intent().setData(uri))
        settle()
    }

    /** Runs a worker once with the parameters WorkManager would give it, letting the main looper run meanwhile. */
    fun work(create: (Context, WorkerParameters) -> ListenableWorker, input: Data = Data.EMPTY): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> Futures.immediateFuture(null) }, { _, _, _ -> Futures.immediateFuture(null) },
        )
        val future = create(app, params).startWork()
        while (!future.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return future.get()
    }

    /**
     * An M3U playlist of [channels], each a name and its group, with a tvg-id made from its name and a stream URL of
     * its own under [base] (the app keys an M3U channel by its URL).
     */
    fun m3u(vararg channels: Pair<String, String>, base: String = "http://127.0.0.1:1") = "#EXTM3U\n" +
        channels.joinToString("") { (name, group) ->
            val id = name.lowercase().replace(' ', '.')
            "#EXTINF:-1 tvg-id=\"$id\" group-title=\"$group\",$name\n$base/$id.m3u8\n"
        }

    /** An M3U playlist of [channels] in group "All" (see the other [m3u]). */
    fun m3u(vararg channels: String) = m3u(*channels.map { it to "All" }.toTypedArray())

    fun notifications(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** The root views of every window, oldest first (activity first, the newest dialog last). */
    @Suppress("UNCHECKED_CAST")
    fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val field = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(global) as List<View>).toList()
    }

    /** The Compose roots in [view]'s tree. */
    private fun composeViews(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The semantics nodes of [windows] (every window); unmerged, a clickable's children keep their own actions. */
    fun nodes(merged: Boolean = true, windows: List<View> = roots()): List<SemanticsNode> = windows.flatMap(::composeViews)
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }

    fun SemanticsNode.label(): String = listOfNotNull(
        config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
        config.getOrNull(SemanticsProperties.EditableText)?.text,
        config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    ).joinToString(" ")

    /** Every text and description on screen, one node a line. */
    fun text(): String = nodes().map { it.label() }.filter { it.isNotBlank() }.joinToString("\n")

    fun find(label: String): SemanticsNode? = nodes().lastOrNull { it.label() == label || it.label().startsWith("$label ") }

    /** Scrolls the scrollable lists down until [label] shows. */
    fun scrollTo(label: String): SemanticsNode? {
        repeat(30) {
            nodes().filter { SemanticsActions.ScrollBy in it.config && SemanticsProperties.VerticalScrollAxisRange in it.config }
                .forEach { it.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 300f) }
            settle(2)
            find(label)?.let { return it }
        }
        return null
    }

    fun click(label: String) {
        val node = find(label) ?: scrollTo(label) ?: error("no \"$label\" on screen:\n${text()}")
        val target = generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
        target.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /**
     * Clicks [control] until [shows] is on screen, at most three times, and tells whether it showed: a click that
     * lands while start-up loads still update the state is at times lost.
     */
    fun clickUntilShown(control: String, shows: String): Boolean {
        repeat(3) {
            click(control)
            repeat(40) { if (find(shows) != null) return true; Thread.sleep(25); settle(2) }
        }
        return false
    }

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String) {
        val node = nodes().last { n -> n.config.getOrNull(SemanticsProperties.EditableText) != null && n.label().contains(label) }
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }

    /** Writes the screen's text to target/screens/[name].txt and, where the views draw, a PNG of each window. */
    fun capture(name: String) {
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.txt").writeText(text())
        roots().filter { it.width > 0 && it.height > 0 }.forEachIndexed { i, root ->
            runCatching {
                val bitmap = drawn(root)
                File(dir, if (i == 0) "$name.png" else "$name-$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }

    /** [root] drawn once into a bitmap that starts transparent. */
    fun drawn(root: View): Bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
}
