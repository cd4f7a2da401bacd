/*
 * Sets up the app's shared data objects and, at startup, restores saved settings into global state
 * and schedules background work. The database, secure settings, credential vault and the
 * LocalStore that combines them are each created lazily on first access. attachBaseContext wraps
 * the base context in the saved locale before onCreate runs. onCreate starts the image loader on
 * the calling thread, then launches one coroutine that reads stored values, pushes them into
 * PlaybackState, AudioOffsetState, ObnofenConfig and HttpClientFactory, and schedules workers by
 * their flags. Because that coroutine runs asynchronously, ObnofenConfig keeps its default panel
 * values until it sets them.
 */
package com.obnofen.app

import android.app.Application
import android.content.Context
import androidx.room.Room
import com.obnofen.app.data.image.ObnofenImageLoader
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.MIGRATION_10_11
import com.obnofen.app.data.local.MIGRATION_11_12
import com.obnofen.app.data.local.MIGRATION_12_13
import com.obnofen.app.data.local.MIGRATION_13_14
import com.obnofen.app.data.local.MIGRATION_14_15
import com.obnofen.app.data.local.MIGRATION_15_16
import com.obnofen.app.data.local.MIGRATION_16_17
import com.obnofen.app.data.local.MIGRATION_17_18
import com.obnofen.app.data.local.MIGRATION_18_19
import com.obnofen.app.data.local.MIGRATION_19_20
import com.obnofen.app.data.local.MIGRATION_20_21
import com.obnofen.app.data.local.MIGRATION_21_22
import com.obnofen.app.data.local.MIGRATION_22_23
import com.obnofen.app.data.local.MIGRATION_23_24
import com.obnofen.app.data.local.MIGRATION_24_25
import com.obnofen.app.data.local.MIGRATION_25_26
import com.obnofen.app.data.local.MIGRATION_26_27
import com.obnofen.app.data.local.MIGRATION_8_9
import com.obnofen.app.data.local.MIGRATION_9_10
import com.obnofen.app.data.local.ObnofenDatabase
import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.app.data.panel.PanelSync
import com.obnofen.app.data.security.CredentialVault
import com.obnofen.app.data.security.SecureSettings
import com.obnofen.app.i18n.ParityLocaleHelper
import com.obnofen.app.playback.AudioOffsetState
import com.obnofen.app.playback.PlaybackState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.work.EpgRefreshScheduler
import com.obnofen.app.work.WorkScheduler
import com.obnofen.shared.settings.AppParitySettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Application that owns the database and settings stores and schedules
 * background work on startup.
 */
class ObnofenApp : Application() {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and nothing here cancels the
     * scope, so it lasts as long as the process.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The database opens on first access, not when the app is created, so the first read inside
     * the startup coroutine opens it on a Default dispatcher thread.
     */
    val database: ObnofenDatabase by lazy {
        // The migrations chain each schema step from 8 to 27. A database with no chain, such as
        // one at version 7, is dropped and recreated empty by the destructive fallback, and its
        // stored data is lost.
        Room.databaseBuilder(this, ObnofenDatabase::class.java, "obnofen.db")
            .addMigrations(
                MIGRATION_8_9,
                MIGRATION_9_10,
                MIGRATION_10_11,
                MIGRATION_11_12,
                MIGRATION_12_13,
                MIGRATION_13_14,
                MIGRATION_14_15,
                MIGRATION_15_16,
                MIGRATION_16_17,
                MIGRATION_17_18,
                MIGRATION_18_19,
                MIGRATION_19_20,
                MIGRATION_20_21,
                MIGRATION_21_22,
                MIGRATION_22_23,
                MIGRATION_23_24,
                MIGRATION_24_25,
                MIGRATION_25_26,
                MIGRATION_26_27,
            )
            .fallbackToDestructiveMigration()
            .build()
    }

    val secureSettings: SecureSettings by lazy { SecureSettings(this) }

    val credentialVault: CredentialVault by lazy { CredentialVault(this) }

    val localStore: LocalStore by lazy {
        // Reaching this property also creates the database, the vault and the secure settings if
        // they do not exist yet.
        LocalStore(database.dao(), credentialVault, secureSettings)
    }

    override fun attachBaseContext(base: Context) {
        // The locale is applied here, before any component exists, so resources loaded through the
        // application context use the saved language.
        super.attachBaseContext(ParityLocaleHelper.wrapContext(base))
    }

    override fun onCreate() {
        super.onCreate()
        ObnofenImageLoader.initialize(this, true)
        appScope.launch {
            // Read first because the playback state, the audio offset, the user agent and both EPG
            // scheduling calls depend on these values.
            val parity: AppParitySettings = localStore.getParitySettings()
            PlaybackState.parity = parity
            AudioOffsetState.offsetMs = parity.audioOffsetMs
            // The panel settings saved from the panel dialog.
            localStore.getSetting(KEY_PANEL_URL)?.let { ObnofenConfig.panelUrl = it }
            // Set only when a value is stored. Otherwise the default URL and an empty token stay
            // in place.
            localStore.getSetting(KEY_PANEL_TOKEN)?.let { ObnofenConfig.panelToken = it }
            HttpClientFactory.setUserAgent(parity.userAgent)
            // Only the exact string "false" turns caching off. A missing value keeps the cache on.
            if (localStore.getSetting(ObnofenApp.KEY_LOGO_CACHE_ENABLED) == "false") {
                ObnofenImageLoader.applySetting(this@ObnofenApp, false)
            }
            val epgBackgroundRefresh =
                localStore.getSetting(ObnofenApp.KEY_EPG_BACKGROUND_REFRESH) != "false"
            EpgRefreshScheduler.syncPeriodicRefresh(this@ObnofenApp, parity, epgBackgroundRefresh)
            EpgRefreshScheduler.maybeRefreshOnAppStart(this@ObnofenApp, parity, epgBackgroundRefresh)
            if (localStore.getSetting(ObnofenApp.KEY_SERIES_AUTO_REFRESH) != "false") {
                WorkScheduler.scheduleSeriesRefresh(this@ObnofenApp)
            }
            WorkScheduler.scheduleTvHomeSync(this@ObnofenApp)
            WorkScheduler.scheduleEpgReminders(this@ObnofenApp)
            WorkScheduler.scheduleEpgKeywordScan(this@ObnofenApp)
            WorkScheduler.scheduleEpgWidgetRefresh(this@ObnofenApp)
            // Diff sync is scheduled only when at least one sync pair exists.
            if (localStore.getPlaylistDiffSyncPairs().isNotEmpty()) {
                WorkScheduler.schedulePlaylistDiffSync(this@ObnofenApp)
            }
            if (localStore.isProfileAutoBackupEnabled()) {
                WorkScheduler.scheduleProfileAutoBackup(this@ObnofenApp)
            }
            if (localStore.isDvrAutoCleanupEnabled()) {
                WorkScheduler.scheduleDvrCleanup(this@ObnofenApp)
            }
            // With a panel set, the start syncs with it both ways (prefs pushed only with prefs sync on).
            if (!localStore.getSetting(KEY_PANEL_URL).isNullOrBlank()) {
                // runCatching swallows any failure from the sync, so a panel error ends the
                // coroutine quietly. Preferences are pushed only when the setting is exactly
                // "true", so by default they are not sent.
                runCatching { PanelSync(localStore).sync(localStore.getSetting(ObnofenViewModel.KEY_PREFS_SYNC_ENABLED) == "true") }
            }
        }
    }

    /**
     * These keys are passed to localStore.getSetting. Every setting there is stored as a string.
     */
    companion object {
        const val KEY_LOGO_CACHE_ENABLED = "logo_cache_enabled"
        const val KEY_PANEL_URL = "panel_url"
        const val KEY_PANEL_TOKEN = "panel_token"
        const val KEY_SERIES_AUTO_REFRESH = "series_auto_refresh"
        const val KEY_EPG_BACKGROUND_REFRESH = "epg_background_refresh"
        const val KEY_EPG_CACHE_TTL_MINUTES = "epg_cache_ttl_minutes"
    }
}
