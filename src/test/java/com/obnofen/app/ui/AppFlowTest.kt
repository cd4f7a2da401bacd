package com.obnofen.app.ui

import com.obnofen.app.ui.ScreenDriver.closeAll
import org.junit.After

/** The app from its start under Robolectric, driven through its screens (ScreenDriver) and the stand-ins. */
abstract class AppFlowTest {
    /** A test's activities left open keep a later test's dialogs from showing. */
    @After
    fun closeActivities() = closeAll()
}
