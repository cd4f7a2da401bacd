package com.obnofen.app

import androidx.work.Configuration
import androidx.work.WorkManager
import com.obnofen.app.data.local.LocalStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ObnofenAppStartTest {
    private val app get() = RuntimeEnvironment.getApplication() as ObnofenApp

    @Before
    fun initWorkManager() {
        // On a device androidx.startup's provider does this before onCreate; Robolectric starts no provider then.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
    }

    @Test
    fun appStartsSchedulesItsWorkAndASettingReadsBackFromANewStore() = runBlocking {
        val work = WorkManager.getInstance(app)
        val deadline = System.currentTimeMillis() + 20_000
        while (work.getWorkInfosForUniqueWork("epg_keyword_scan").get().isEmpty()) {
            assertTrue("start-up work was not scheduled", System.currentTimeMillis() < deadline)
            Thread.sleep(100)
        }
        app.localStore.setSetting(ObnofenApp.KEY_EPG_CACHE_TTL_MINUTES, "60")
        val fresh = LocalStore(app.database.dao(), app.credentialVault, app.secureSettings)
        assertEquals("60", fresh.getSetting(ObnofenApp.KEY_EPG_CACHE_TTL_MINUTES))
    }
}
