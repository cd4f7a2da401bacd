/*
 * Drives the app under Robolectric through its settings screen and checks that changes take effect
 * without a restart. A loopback HTTP server serves one M3U list and records the User-Agent header
 * of each request to it, so the test can read which agent the app sent after the setting changed.
 * The second test schedules the periodic EPG refresh itself and then changes the language,
 * background refresh and user agent in that order. It then adds a playlist from the server, while
 * the first test only checks the English text shown for a 404.
 */
package com.obnofen.app.sync

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obnofen.app.ObnofenApp
import com.obnofen.app.i18n.ParityLocaleHelper
import com.obnofen.app.ui.ScreenDriver.addM3u
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.app.work.WorkScheduler
import com.obnofen.shared.i18n.AppStringsProvider
import com.obnofen.shared.i18n.UserFacingErrorStringsProvider
import com.obnofen.shared.settings.AppLocale
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The language and user agent act at once (the next request carries the agent); background refresh off cancels the periodic work. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsApplyTest {
    /**
     * Null until the server is first hit; each request to /list.m3u overwrites it, so it holds the
     * agent of the latest fetch.
     */
    private var agent: String? = null
    /**
     * Port 0 lets the OS choose a free port, read back later through server.address.port, and the
     * second 0 asks for the default backlog. The server starts while the test instance is built,
     * and JUnit builds one instance per test method.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/list.m3u") { ex ->
            agent = ex.requestHeaders.getFirst("User-Agent")
            val body = m3u("Agent Chan").toByteArray()
            // The content length has to be sent before the body, and closing the stream through
            // use ends the exchange.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() {
        closeAll()
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0)
        // Switching the language changes Locale.getDefault(), which is JVM-wide, so it is reset
        // here to keep it out of later tests.
        Locale.setDefault(Locale.US)
    }

    @Test
    fun aFirstStartOnAnEnglishDeviceShowsEnglishErrors() {
        launch()
        // Only /list.m3u has a context, so this path gets the server's own 404, which the app must
        // turn into the English error formatted with that code.
        addM3u("Missing", "http://127.0.0.1:${server.address.port}/missing.m3u")
        await(UserFacingErrorStringsProvider.forLocale(AppLocale.EN).playlistHttpError.format(404))
    }

    @Test
    fun languageAndUserAgentChangeAtOnceAndRefreshOffCancelsThePeriodicWork() {
        launch()
        await("Add playlist")
        // Scheduled directly so there is enqueued work for the background-refresh switch to cancel
        // later.
        WorkScheduler.schedulePeriodicEpgRefresh(app, 24)
        // A lambda, so that each poll queries WorkManager again; get() blocks on the returned
        // future.
        val infos = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("epg_background_refresh").get() }
        awaitThat("periodic refresh scheduled") { infos().any { it.state == WorkInfo.State.ENQUEUED } }

        open("Settings", "Language")
        click("Language") // EN (the system's on a first start) -> DE
        assertEquals(AppLocale.DE, ParityLocaleHelper.readPersistedLocale(app))
        assertEquals("de", Locale.getDefault().language)

        click("EPG background refresh")
        awaitThat("periodic refresh cancelled") { infos().all { it.state == WorkInfo.State.CANCELLED } }
        awaitThat("the refresh stored off") { runBlocking { app.localStore.getSetting(ObnofenApp.KEY_EPG_BACKGROUND_REFRESH) } == "false" }

        click("User-Agent")
        type("User-Agent", "TestAgent/2")
        click("Save")
        // Waits until the saved agent is in vm.state before fetching, so the request below cannot
        // go out with the old agent.
        awaitThat("agent stored") { vm.state.value.parity.userAgent == "TestAgent/2" }
        // The rows labelled from the app's strings relabel at once.
        click(AppStringsProvider.forLocale(AppLocale.DE).checkUpdates)
        vm.navigateBack()
        addM3u("Agent", "http://127.0.0.1:${server.address.port}/list.m3u")
        await("Agent Chan")
        // The server recorded the header of the request made after the save, which proves the new
        // agent applied without a restart.
        assertEquals("TestAgent/2", agent)
    }
}
