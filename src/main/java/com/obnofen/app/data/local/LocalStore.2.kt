package com.obnofen.app.data.local

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.security.CredentialVault
import com.obnofen.app.data.security.SecureSettings
import com.obnofen.shared.playlist.PlaylistDiffSyncDefaults
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

class LocalStore(
    private val dao: ObnofenDao,
    private val credentialVault: CredentialVault,
    private val secureSettings: SecureSettings,
) {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Every emission maps and decrypts the whole list again, not just the rows that changed.
     */
    fun observePlaylists(): Flow<List<Playlist>> =
        dao.observePlaylists().map { it.map { p -> p.toModel(credentialVault::decrypt) } }

    suspend fun getPlaylists(): List<Playlist> = dao.getPlaylists().map { it.toModel(credentialVault::decrypt) }

    /**
     * The stored set is cleared first, so the argument replaces it entirely: any playlist not in
     * the list is dropped, and an empty list leaves none stored.
     */
    suspend fun savePlaylists(playlists: List<Playlist>) {
        dao.clearPlaylists()
        // Credentials are encrypted on write here and decrypted by the read paths, so the two must
        // use the same vault.
        dao.upsertPlaylists(playlists.map { it.toEntity(credentialVault::encrypt) })
    }

    /**
     * A blank stored value is returned as null, so an empty version reads the same as a missing
     * one.
     */
    suspend fun getPlaylistSyncVersion(): String? = getSetting(KEY_PLAYLIST_SYNC_VERSION)?.takeIf { it.isNotBlank() }

    suspend fun setPlaylistSyncVersion(version: String) = setSetting(KEY_PLAYLIST_SYNC_VERSION, version)

    /**
     * As with the version, a blank snapshot is returned as null rather than as an empty string.
     */
    suspend fun getPlaylistSyncSnapshot(): String? =
        getSetting(KEY_PLAYLIST_SYNC_SNAPSHOT)?.takeIf { it.isNotBlank() }

    suspend fun setPlaylistSyncSnapshot(json: String) =
        setSetting(KEY_PLAYLIST_SYNC_SNAPSHOT, json)

    /**
     * A missing or non-numeric stored value reads as 0L instead of failing.
     */
    suspend fun getLastEpgRefreshRequestedAtApplied(): Long =
        getSetting(KEY_LAST_EPG_REFRESH_REQUESTED_AT_APPLIED)?.toLongOrNull() ?: 0L

    suspend fun setLastEpgRefreshRequestedAtApplied(requestedAtMs: Long) =
        setSetting(KEY_LAST_EPG_REFRESH_REQUESTED_AT_APPLIED, requestedAtMs.toString())

    /**
     * The key strings are the names values are saved under, so renaming one leaves the values
     * saved under the old name unread.
     */
    companion object {
        const val AUDIO_PREF_KEY_PREFIX = "audio_pref_"
        const val DEFAULT_DVR_AUTO_CLEANUP_MAX_GB = 10
        const val DEFAULT_OSD_AUTO_HIDE_SECONDS = 5
        const val DEFAULT_PLAYBACK_SPEED = 1.0f
        const val DEFAULT_STREAM_ERROR_AUTO_SKIP_SECONDS = 10
        const val KEY_APP_PARITY_JSON = "app_parity_settings_json"
        const val KEY_APP_PARITY_UPDATED_AT_MS = "app_parity_settings_updated_at_ms"
        const val KEY_BINGE_MODE = "binge_mode_enabled"
        const val KEY_BOOT_RESUME_LAST_CHANNEL_ENABLED = "boot_resume_last_channel_enabled"
        const val KEY_CHANNEL_GROUP_FILTER = "channel_group_filter"
        const val KEY_CHANNEL_HEALTH = "channel_health_payload_json"
        const val KEY_CUSTOM_EPG_TEMPLATE_PRESETS = "custom_epg_template_presets_json"
        const val KEY_DEFAULT_MULTIVIEW_PRESET_ID = "default_multiview_preset_id"
        const val KEY_DISMISSED_ANNOUNCEMENT_IDS = "dismissed_announcement_ids"
        const val KEY_DVR_AUTO_CLEANUP_ENABLED = "dvr_auto_cleanup_enabled"
        const val KEY_DVR_AUTO_CLEANUP_MAX_GB = "dvr_auto_cleanup_max_gb"
        const val KEY_DVR_CLEANUP_LOG_JSON = "dvr_cleanup_log_json"
        const val KEY_DVR_CONFLICT_AUTO_RESOLVE_ENABLED = "dvr_conflict_auto_resolve_enabled"
        const val KEY_EPG_GLOBAL_SEARCH_HISTORY = "epg_global_search_history_json"
        const val KEY_EPG_KEYWORD_NOTIFIED = "epg_keyword_notified_json"
        const val KEY_EPG_MINI_BAR_ENABLED = "epg_mini_bar_enabled"
        const val KEY_EPG_MINI_BAR_SKIP_LOCKED = "epg_mini_bar_skip_locked"
        const val KEY_EPG_MINI_BAR_ZAP_SCOPE = "epg_mini_bar_zap_scope"
        const val KEY_EPG_REMINDER_TEMPLATES = "epg_reminder_templates_json"
        const val KEY_EPG_REMINDER_TEMPLATES_AUTO_APPLY = "epg_reminder_templates_auto_apply"
        const val KEY_FAVORITES_ONLY_FILTER = "favorites_only_filter"
        const val KEY_FAVORITES_QUICK_BAR_ENABLED = "favorites_quick_bar_enabled"
        const val KEY_KIDS_MODE_ENABLED = "kids_mode_enabled"
        const val KEY_LAST_EPG_REFRESH_REQUESTED_AT_APPLIED = "last_epg_refresh_requested_at_applied"
        const val KEY_MERGED_PLAYLIST_IDS = "merged_playlist_ids_json"
        const val KEY_MULTIVIEW_LAYOUT = "multiview_layout"
        const val KEY_MULTIVIEW_PRESETS_JSON = "multiview_presets_json"
        const val KEY_ONBOARDING_COMPLETED = "onboarding_completed"
        const val KEY_OSD_AUTO_HIDE_SECONDS = "osd_auto_hide_seconds"
        const val KEY_PLAYBACK_SPEED = "playback_speed"
        const val KEY_PLAYER_GESTURES_ENABLED = "player_gestures_enabled"
        const val KEY_PLAYER_ZOOM_ENABLED = "player_zoom_enabled"
        const val KEY_PLAYLIST_DIFF_SYNC_LOG_JSON = "playlist_diff_sync_log_json"
        const val KEY_PLAYLIST_DIFF_SYNC_PAIRS_JSON = "playlist_diff_sync_pairs_json"
        const val KEY_PLAYLIST_SYNC_NOTIFY_ENABLED = "playlist_sync_notify_enabled"
        const val KEY_PLAYLIST_SYNC_SNAPSHOT = "playlist_sync_snapshot"
        const val KEY_PLAYLIST_SYNC_VERSION = "playlist_sync_version"
        const val KEY_PROFILE_AUTO_BACKUP_ENABLED = "profile_auto_backup_enabled"
        const val KEY_RECENT_CHANNELS_RAIL_ENABLED = "recent_channels_rail_enabled"
        const val KEY_REMEMBER_CHANNEL_AUDIO_ENABLED = "remember_channel_audio_enabled"
        const val KEY_REMEMBER_CHANNEL_SUBTITLE_ENABLED = "remember_channel_subtitle_enabled"
        const val KEY_SERIES_LAST_REFRESH_PREFIX = "series_last_refresh_"
        const val KEY_SERIES_SNAPSHOT_HASH_PREFIX = "series_snapshot_hash_"
        const val KEY_SHOW_HDR_BADGE = "show_hdr_badge"
        const val KEY_SHOW_PLAYER_STATS = "show_player_stats"
        const val KEY_SLEEP_TIMER_LAST_MINUTES = "sleep_timer_last_minutes"
        const val KEY_STREAM_ERROR_AUTO_SKIP_ENABLED = "stream_error_auto_skip_enabled"
        const val KEY_STREAM_ERROR_AUTO_SKIP_SECONDS = "stream_error_auto_skip_seconds"
        const val KEY_STREAM_ERROR_AUTO_SKIP_SKIP_LOCKED = "stream_error_auto_skip_skip_locked"
        const val KEY_STREAM_FAILOVER_ENABLED = "stream_failover_enabled"
        const val KEY_STREAM_QUALITY_OSD_ENABLED = "stream_quality_osd_enabled"
        const val KEY_TMDB_CACHE = "tmdb_cache_json"
        const val KEY_UNIFIED_SEARCH_HISTORY = "unified_search_history_json"
        const val KEY_VOLUME_ZONE_GESTURES_ENABLED = "volume_zone_gestures_enabled"
        const val MAX_DVR_CLEANUP_LOG_ENTRIES = 20
        const val MAX_MULTIVIEW_PRESETS = 5
        const val MAX_PLAYLIST_DIFF_SYNC_LOG_ENTRIES = 50
        const val MAX_TIMESHIFT_BOOKMARKS = 20
        const val MAX_WATCH_HISTORY_PER_PROFILE = 100
        // The offset runs from -5000 to 5000 ms in 250 ms steps, which gives 40 steps and 41
        // positions including 0.
        const val SUBTITLE_OFFSET_KEY_PREFIX = "subtitle_offset_"
        const val SUBTITLE_OFFSET_MAX_MS = 5000
        const val SUBTITLE_OFFSET_MIN_MS = -5000
        const val SUBTITLE_OFFSET_STEP_MS = 250
        const val SUBTITLE_PREF_KEY_PREFIX = "subtitle_pref_"

        // The default of 10 GB is one of these options.
        val DVR_AUTO_CLEANUP_MAX_GB_OPTIONS: List<Int> = listOf(5, 10, 20, 50)
        // The default of 10 seconds is one of these options.
        val STREAM_ERROR_AUTO_SKIP_SECONDS_OPTIONS: List<Int> = listOf(5, 10, 15, 20, 30)

        // 0 keeps the OSD visible
        val OSD_AUTO_HIDE_SECONDS_OPTIONS: List<Int> = listOf(3, 5, 10, 0)
        // The default speed of 1.0f is one of these options.
        val PLAYBACK_SPEED_OPTIONS: List<Float> = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
        // This comes from the shared playlist defaults rather than being defined here.
        val PLAYLIST_DIFF_SYNC_INTERVAL_DAYS: List<Int> = PlaylistDiffSyncDefaults.INTERVAL_DAYS
    }
}
