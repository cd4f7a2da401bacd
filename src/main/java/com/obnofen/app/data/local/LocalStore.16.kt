package com.obnofen.app.data.local

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class LocalStore(
    private val json: Json,
) {
    // Newest entries first; at most 20 are kept. Unreadable JSON yields an empty log.
    suspend fun getDvrCleanupLog(): List<DvrCleanupLogEntry> {
        val raw = getSetting("dvr_cleanup_log_json") ?: return emptyList()
        return runCatching {
            json.decodeFromString(ListSerializer(DvrCleanupLogEntry.serializer()), raw)
        }.getOrDefault(emptyList())
            .take(20)
    }

    suspend fun appendDvrCleanupLog(deleted: List<RecordingLibraryItem>) {
        // An empty batch leaves the stored log untouched.
        if (deleted.isEmpty()) return
        // Every entry from one call shares this timestamp.
        val now = System.currentTimeMillis()
        val entries = deleted.map {
            DvrCleanupLogEntry(
                it.name,
                it.sizeBytes,
                now,
            )
        }
        // New entries go ahead of the stored log so it stays newest first; with 25 deleted, only
        // the first 20 new entries survive and the older log is dropped.
        val updated = (entries + getDvrCleanupLog()).take(20)
        setSetting(
            "dvr_cleanup_log_json",
            json.encodeToString(ListSerializer(DvrCleanupLogEntry.serializer()), updated),
        )
    }

    suspend fun clearDvrCleanupLog() {
        deleteSetting("dvr_cleanup_log_json")
    }

    suspend fun getDefaultMultiviewPresetId(): String? =
        getSetting("default_multiview_preset_id")?.trim()?.takeIf(String::isNotBlank)

    suspend fun setDefaultMultiviewPresetId(id: String?) {
        // Null or blank ids remove the key, so the getter returns null rather than an empty id.
        val trimmed = id?.trim().orEmpty()
        if (trimmed.isBlank()) {
            deleteSetting("default_multiview_preset_id")
        } else {
            setSetting("default_multiview_preset_id", trimmed)
        }
    }

    /**
     * Enabled by default: only the exact string "false" turns this off, so a missing or
     * unrecognised value reads as true.
     */
    suspend fun isBootResumeLastChannelEnabled(): Boolean =
        getSetting("boot_resume_last_channel_enabled") != "false"

    suspend fun setBootResumeLastChannelEnabled(enabled: Boolean) {
        setSetting("boot_resume_last_channel_enabled", enabled.toString())
    }

    suspend fun isRecentChannelsRailEnabled(): Boolean =
        getSetting("recent_channels_rail_enabled") != "false"

    suspend fun setRecentChannelsRailEnabled(enabled: Boolean) {
        setSetting("recent_channels_rail_enabled", enabled.toString())
    }

    /**
     * Off by default: only the exact string "true" enables it, so a missing value reads as false.
     */
    suspend fun isStreamQualityOsdEnabled(): Boolean =
        getSetting("stream_quality_osd_enabled") == "true"

    suspend fun setStreamQualityOsdEnabled(enabled: Boolean) {
        setSetting("stream_quality_osd_enabled", enabled.toString())
    }

    suspend fun isBingeModeEnabled(): Boolean =
        getSetting("binge_mode_enabled") == "true"

    suspend fun setBingeModeEnabled(enabled: Boolean) {
        setSetting("binge_mode_enabled", enabled.toString())
    }

    suspend fun isStreamErrorAutoSkipEnabled(): Boolean =
        getSetting("stream_error_auto_skip_enabled") == "true"

    suspend fun setStreamErrorAutoSkipEnabled(enabled: Boolean) {
        setSetting("stream_error_auto_skip_enabled", enabled.toString())
    }

    suspend fun isStreamErrorAutoSkipSkipLockedEnabled(): Boolean =
        getSetting("stream_error_auto_skip_skip_locked") != "false"

    suspend fun setStreamErrorAutoSkipSkipLockedEnabled(enabled: Boolean) {
        setSetting("stream_error_auto_skip_skip_locked", enabled.toString())
    }

}
