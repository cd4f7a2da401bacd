package com.obnofen.app.channels

import androidx.compose.ui.semantics.SemanticsNode
import com.obnofen.app.MainActivity
import com.obnofen.app.ui.ScreenDriver
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.roots
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.stubs.FileServer
import org.junit.After
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The phone app for the channel list's tools (studio, organizer, M3U export, failover manager, merged browse):
 * launched from the launcher, driven through its screens. Each test class runs in its own JVM (one activity each).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h2000dp")
abstract class ChannelScreens {
    protected val files = mutableMapOf<String, String>()
    protected val server = FileServer(files).start()
    protected lateinit var activity: MainActivity

    @After
    fun tearDown() = server.close()

    protected fun launch() {
        activity = ScreenDriver.launch().get()
        await("Add playlist")
    }

    protected fun addPlaylist(name: String, vararg channels: Pair<String, String>) {
        files["/$name.m3u"] = m3u(*channels, base = "${server.baseUrl}/live")
        vm.addM3uPlaylist(name, "${server.baseUrl}/$name.m3u")
        awaitThat("$name listed") { vm.state.value.selectedPlaylist?.name == name && vm.state.value.channelGroups.isNotEmpty() }
        settle()
    }

    /** The semantics of the newest window (the topmost dialog). */
    protected fun lastWindowNodes(): List<SemanticsNode> =
        nodes(windows = listOf(roots().last()))

    protected fun listed(): List<String> = vm.visibleChannelGroups().flatMap { it.channels.map { c -> c.name } }

}
