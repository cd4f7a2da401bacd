/*
 * Starts the app under Robolectric and polls WorkManager until unique work named epg_keyword_scan
 * exists, failing once twenty seconds pass without it.
 */
package com.obnofen.app

import androidx.work.WorkManager
import com.obnofen.app.ui.ScreenDriver.startApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ObnofenAppStartTest {
    /**
     * A getter, so the application is looked up on every access.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ObnofenApp

    @Before
    fun initWorkManager() {
        // On a device androidx.startup's provider does this before onCreate; Robolectric starts no provider then.
        startApp()
    }

    @Test
    fun appStartSchedulesItsWork() = runBlocking {
        val work = WorkManager.getInstance(app)
        val deadline = System.currentTimeMillis() + 20_000
        // get() blocks on WorkManager's future; an empty list means nothing has been enqueued
        // under that name yet.
        while (work.getWorkInfosForUniqueWork("epg_keyword_scan").get().isEmpty()) {
            // Fails only once the deadline has passed; until then it retries every 100 ms.
            assertTrue("start-up work was not scheduled", System.currentTimeMillis() < deadline)
            Thread.sleep(100)
        }
    }
}
