package com.obnofen.shared.tmdb

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The stored TMDB cache: enrichments by cache key. */
@Serializable
data class TmdbCachePayload(
    val entries: Map<String, TmdbEnrichment> = emptyMap(),
) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        /** A null, blank or unreadable value gives an empty cache. */
        fun decode(raw: String?): TmdbCachePayload =
            if (raw.isNullOrBlank()) TmdbCachePayload()
            else runCatching { json.decodeFromString(serializer(), raw) }.getOrElse { TmdbCachePayload() }

        fun encode(payload: TmdbCachePayload): String = json.encodeToString(serializer(), payload)
    }
}
