/*
 * Serves two announcements from a PanelStandIn, links the app to that panel and dismisses each
 * dialog in order, then waits until both ids are stored as dismissed. After the activity is
 * destroyed and a third announcement is added, a fresh launch must show only the new one. This
 * proves the dismissed ids persist across starts and filter what the panel returns.
 */
package com.obnofen.app.ui

import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.runUntil
import com.obnofen.app.ui.ScreenDriver.setPanel
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.stubs.PanelStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The panel's announcements, fetched when the panel is set and at start (own JVM: it restarts the activity). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnnouncementsTest : AppFlowTest() {
    @Test
    fun twoAnnouncementsShowOnceEach() {
        PanelStandIn(token = "secret").use { panel ->
            fun announcement(id: String) = buildJsonObject { put("id", id); put("title", "Notice $id"); put("body", "Body of $id") }
            // The dialogs appear one after another, so "Notice a2" shows only once the first OK is
            // clicked.
            panel.announcements = listOf(announcement("a1"), announcement("a2"))
            val first = launch()
            setPanel(panel.playlistsUrl, "secret")
            await("Notice a1")
            click("OK")
            await("Notice a2")
            click("OK")
            await("Notice a2", gone = true)
            // Polled, because the dismissals are written after the clicks; restarting earlier
            // could lose one of them.
            runUntil { runBlocking { app.localStore.getDismissedAnnouncementIds() } == setOf("a1", "a2") }
            // A full teardown, so the next launch is a fresh start that fetches announcements
            // again.
            first.pause().stop().destroy()
            settle()

            // At the next start only the new one shows.
            panel.announcements = panel.announcements + announcement("a3")
            launch()
            await("Notice a3")
            assertTrue(find("Notice a1") == null && find("Notice a2") == null)
        }
    }
}
