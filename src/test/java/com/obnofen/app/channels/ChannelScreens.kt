package com.obnofen.app.channels

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.ObnofenViewModelFactory
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.clickUntilShown
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.roots
import com.obnofen.app.ui.ScreenDriver.runUntil
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.failover.FailoverMemberDto
import com.obnofen.stubs.FileServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The phone app for the channel list's tools (studio, organizer, M3U export, failover manager, merged browse):
 * launched from the launcher, driven through its screens. Each test class runs in its own JVM (one activity each).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h2000dp")
abstract class ChannelScreens {
    protected val app = RuntimeEnvironment.getApplication() as ObnofenApp
    protected val files = mutableMapOf<String, String>()
    protected val server = FileServer(files).start()
    protected lateinit var activity: MainActivity

    @Before
    fun mediaSessionHostUnbindable() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        shadowOf(app).declareComponentUnbindable(ComponentName(app, PlaybackService::class.java))
    }

    @After
    fun tearDown() = server.close()

    protected fun m3u(vararg channels: Pair<String, String>) = buildString {
        append("#EXTM3U\n")
        channels.forEach { (name, group) ->
            val id = name.lowercase().replace(' ', '.')
            append("#EXTINF:-1 tvg-id=\"$id\" group-title=\"$group\",$name\n${server.baseUrl}/live/$id.m3u8\n")
        }
    }

    protected fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
            .setup().get()
        repeat(10) { Thread.sleep(30); settle(2) }
        awaitText("Add playlist")
    }

    protected val vm get() = ViewModelProvider(activity, ObnofenViewModelFactory(app))[ObnofenViewModel::class.java]

    /** Runs the app until [done] holds: its loads run on background threads (database, network). */
    protected fun await(what: String, done: () -> Boolean) {
        if (!runUntil(300, done)) error("never $what:\n${text()}")
    }

    protected fun awaitText(label: String) = await("\"$label\" on screen") { find(label) != null }

    /** Clicks [control] until [shows] is on screen (a click landing while start-up loads update the state can be lost). */
    protected fun open(control: String, shows: String) {
        if (!clickUntilShown(control, shows)) awaitText(shows)
    }

    protected fun addPlaylist(name: String, vararg channels: Pair<String, String>) {
        files["/$name.m3u"] = m3u(*channels)
        vm.addM3uPlaylist(name, "${server.baseUrl}/$name.m3u")
        await("$name listed") { vm.state.value.selectedPlaylist?.name == name && vm.state.value.channelGroups.isNotEmpty() }
        settle()
    }

    /** The semantics of the newest window (the topmost dialog). */
    protected fun lastWindowNodes(): List<SemanticsNode> {
        fun composeViews(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { composeViews(view.getChildAt(it)) }
            else -> emptyList()
        }
        return composeViews(roots().last()).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
    }

    protected fun listed(): List<String> = vm.visibleChannelGroups().flatMap { it.channels.map { c -> c.name } }

}
