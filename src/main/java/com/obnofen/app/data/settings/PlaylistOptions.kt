/*
 * Holds per-playlist option values that round-trip through a JSON string: decode turns stored text
 * into an instance, and encode writes it back with every field, defaults included, so saved text
 * is always complete.
 */
package com.obnofen.app.data.settings

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Per-playlist runtime behaviour overrides stored as JSON in `Playlist.optionsJson`.
 */
@Serializable
data class PlaylistOptions(
    val enabled: Boolean = true,
    val includeVod: Boolean = true,
    val outputFormat: XtreamOutputFormat = XtreamOutputFormat.HLS,
    val userAgent: String = "",
    val catchupType: String = "auto",
    val catchupDays: Int = 0,
    val extraEpgUrls: List<String> = emptyList(),
    val epgOffsetMinutes: Int = 0,
    /** Unix-ms timestamp at which the playlist expires; null/0 = never */
    val expiresAtMs: Long? = null,
) {
    fun isExpired(nowMs: Long = System.currentTimeMillis()): Boolean {
        val exp = expiresAtMs ?: return false
        // A zero or negative timestamp also means never, and expiry is inclusive, so a nowMs equal
        // to exp already counts as expired.
        return exp > 0 && nowMs >= exp
    }

    fun extraEpgUrlList(): List<String> =
        extraEpgUrls.map { it.trim() }.filter { it.isNotBlank() }

    companion object {
        private val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }

        fun decode(raw: String?): PlaylistOptions {
            if (raw.isNullOrBlank() || raw == "{}") return PlaylistOptions()
            // Malformed JSON or a type mismatch yields all defaults instead of throwing, while
            // unknown keys are skipped rather than failing the whole decode.
            return runCatching { json.decodeFromString<PlaylistOptions>(raw) }
                .getOrDefault(PlaylistOptions())
        }

        fun encode(options: PlaylistOptions): String =
            json.encodeToString(PlaylistOptions.serializer(), options)
    }
}
