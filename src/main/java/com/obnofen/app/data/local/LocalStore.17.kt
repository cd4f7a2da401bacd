package com.obnofen.app.data.local

import com.obnofen.shared.ui.MultiviewLayout
import com.obnofen.shared.ui.MultiviewPreset
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class LocalStore(
    private val json: Json,
) {
    companion object {
        private val DVR_AUTO_CLEANUP_MAX_GB_OPTIONS: List<Int>
        private val STREAM_ERROR_AUTO_SKIP_SECONDS_OPTIONS: List<Int>
        private val OSD_AUTO_HIDE_SECONDS_OPTIONS: List<Int>
    }
    /**
     * Only the exact string "true" enables this, so an absent key means disabled.
     */
    suspend fun isDvrConflictAutoResolveEnabled(): Boolean =
        getSetting("dvr_conflict_auto_resolve_enabled") == "true"

    suspend fun setDvrConflictAutoResolveEnabled(enabled: Boolean) {
        setSetting("dvr_conflict_auto_resolve_enabled", enabled.toString())
    }

    suspend fun isDvrAutoCleanupEnabled(): Boolean =
        getSetting("dvr_auto_cleanup_enabled") == "true"

    suspend fun setDvrAutoCleanupEnabled(enabled: Boolean) {
        setSetting("dvr_auto_cleanup_enabled", enabled.toString())
    }

    /**
     * A stored value that is missing, non-numeric or no longer in the options reads as 10.
     */
    suspend fun getDvrAutoCleanupMaxGb(): Int =
        getSetting("dvr_auto_cleanup_max_gb")?.toIntOrNull()
            ?.takeIf { it in DVR_AUTO_CLEANUP_MAX_GB_OPTIONS } ?: 10

    /**
     * A value outside the allowed options is stored as 10 rather than rejected, so callers never
     * see an error.
     */
    suspend fun setDvrAutoCleanupMaxGb(gb: Int) {
        val validated = if (gb in DVR_AUTO_CLEANUP_MAX_GB_OPTIONS) gb else 10
        setSetting("dvr_auto_cleanup_max_gb", validated.toString())
    }

    suspend fun getStreamErrorAutoSkipSeconds(): Int =
        getSetting("stream_error_auto_skip_seconds")?.toIntOrNull()
            ?.takeIf { it in STREAM_ERROR_AUTO_SKIP_SECONDS_OPTIONS } ?: 10

    suspend fun setStreamErrorAutoSkipSeconds(seconds: Int) {
        val validated = if (seconds in STREAM_ERROR_AUTO_SKIP_SECONDS_OPTIONS) seconds else 10
        setSetting("stream_error_auto_skip_seconds", validated.toString())
    }

    /**
     * The speed is snapped on both read and write. An unparsable value becomes 1.0 before
     * snapping.
     */
    suspend fun getPlaybackSpeed(): Float {
        val stored = getSetting("playback_speed")?.toFloatOrNull() ?: 1.0f
        return snapPlaybackSpeed(stored)
    }

    suspend fun setPlaybackSpeed(speed: Float) {
        setSetting("playback_speed", snapPlaybackSpeed(speed).toString())
    }

    suspend fun getOsdAutoHideSeconds(): Int =
        getSetting("osd_auto_hide_seconds")?.toIntOrNull()
            ?.takeIf { it in OSD_AUTO_HIDE_SECONDS_OPTIONS } ?: 5

    suspend fun setOsdAutoHideSeconds(seconds: Int) {
        val validated = if (seconds in OSD_AUTO_HIDE_SECONDS_OPTIONS) seconds else 5
        setSetting("osd_auto_hide_seconds", validated.toString())
    }

    suspend fun getMultiviewLayout(): MultiviewLayout =
        MultiviewLayout.fromStoredValue(getSetting("multiview_layout"))

    suspend fun setMultiviewLayout(layout: MultiviewLayout) {
        setSetting("multiview_layout", layout.toStoredValue())
    }

    /**
     * Unparsable JSON yields an empty list instead of throwing. Entries with a blank id or name
     * are dropped before the cap, so up to 5 valid presets survive.
     */
    suspend fun getMultiviewPresets(): List<MultiviewPreset> {
        val raw = getSetting("multiview_presets_json") ?: return emptyList()
        return runCatching { json.decodeFromString(ListSerializer(MultiviewPreset.serializer()), raw) }
            .getOrDefault(emptyList())
            .filter { preset -> preset.id.isNotBlank() && preset.name.isNotBlank() }
            .take(5)
    }

    /**
     * The same blank filter and cap of 5 are applied before writing, so stored JSON matches what
     * the reader keeps.
     */
    suspend fun setMultiviewPresets(presets: List<MultiviewPreset>) {
        val safePresets = presets
            .filter { preset -> preset.id.isNotBlank() && preset.name.isNotBlank() }
            .take(5)
        setSetting(
            "multiview_presets_json",
            json.encodeToString(ListSerializer(MultiviewPreset.serializer()), safePresets),
        )
    }

    /**
     * Returns null when the value is missing, unparsable, zero or negative.
     */
    suspend fun getLastSleepTimerMinutes(): Int? =
        getSetting("sleep_timer_last_minutes")?.toIntOrNull()?.takeIf { it > 0 }

}
