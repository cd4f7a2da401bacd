package com.obnofen.shared.settings

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Per-playlist overrides.
 *
 * **Persistence**: stored as JSON in the
 * [com.obnofen.shared.model.Playlist.optionsJson] column.
 */
@Serializable
data class PlaylistOptions(
    val enabled: Boolean = true,
    val includeVod: Boolean = true,
    /** Streaming output format for the live catalog. */
    val outputFormat: XtreamOutputFormat = XtreamOutputFormat.HLS,
    /** Custom User-Agent. */
    val userAgent: String = "",
    /** Catch-up type; "auto" by default. */
    val catchupType: String = "auto",
    /** Catch-up window override in days. */
    val catchupDays: Int = 0,
    /** Extra EPG sources. */
    val extraEpgUrls: List<String> = emptyList(),
    /** EPG timestamp-offset override in minutes. */
    val epgOffsetMinutes: Int = 0,
    /** Expiry time (epoch ms); null or non-positive = no expiry. */
    val expiresAtMs: Long? = null,
) {
    /**
     * Expiry is inclusive, so nowMs equal to expiresAtMs counts as expired. Zero or negative never
     * expires.
     */
    fun isExpired(nowMs: Long = System.currentTimeMillis()): Boolean {
        val e = expiresAtMs ?: return false
        return e > 0L && nowMs >= e
    }

    /**
     * For example, [" a ", "  "] gives ["a"].
     */
    fun extraEpgUrlList(): List<String> =
        extraEpgUrls.map { it.trim() }.filter { it.isNotBlank() }

    companion object {
        /**
         * Unknown keys are skipped on decode, and encodeDefaults writes every field, including
         * ones left at their defaults.
         */
        private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
        /**
         * Null, blank, "{}" or unparseable input all yield defaults, so a bad column never throws.
         */
        fun decode(raw: String?): PlaylistOptions =
            if (raw.isNullOrBlank() || raw == "{}") PlaylistOptions()
            else runCatching { json.decodeFromString<PlaylistOptions>(raw) }
                .getOrElse { PlaylistOptions() }

        fun encode(options: PlaylistOptions): String = json.encodeToString(options)
    }
}
