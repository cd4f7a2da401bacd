package com.obnofen.app.ui

import com.obnofen.app.ui.ScreenDriver.closeAll
import org.junit.After

/** The app from its start under Robolectric, driven through its screens (ScreenDriver) and the stand-ins. */
abstract class AppFlowTest {
    /** A test's activities left open keep a later test's dialogs from showing. */
    @After
    fun closeActivities() = closeAll()

    protected fun m3u(base: String, vararg channels: Pair<String, String>) = "#EXTM3U\n" + channels.joinToString("") { (name, group) ->
        "#EXTINF:-1 group-title=\"$group\",$name\n$base/${name.replace(" ", "")}.ts\n"
    }
}
