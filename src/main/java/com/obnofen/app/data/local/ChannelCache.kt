/*
 * Converts channel group loads and EPG program lists to JSON strings and back, and judges whether
 * cached data is still fresh from its stored time and a TTL. Channel loads go through
 * ChannelGroupsPayload, so only groups and epgUrl are stored.
 */
package com.obnofen.app.data.local

import com.obnofen.app.data.ChannelGroupsLoad
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.model.EpgProgram
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** (De)serialization and freshness helpers for the offline channel/EPG cache. */
object ChannelCache {
    /**
     * 15 minutes, which is 15 * 60 * 1000 = 900,000 ms.
     */
    const val CHANNEL_TTL_MS: Long = 15 * 60 * 1000L

    /** Default number of minutes a cached EPG grid stays fresh. */
    const val DEFAULT_EPG_TTL_MINUTES = 30
    val EPG_TTL_MINUTE_OPTIONS = listOf(15, 30, 60, 120, 360)

    /**
     * Minutes below 1 are raised to 1, so 0 gives 60,000 ms and 30 gives 1,800,000 ms.
     */
    fun epgTtlMs(minutes: Int): Long = minutes.coerceAtLeast(1) * 60 * 1000L

    @Serializable
    data class ChannelGroupsPayload(
        val groups: List<ChannelGroup>,
        val epgUrl: String? = null,
    )

    data class CachedChannelLoad(val load: ChannelGroupsLoad, val cachedAtMs: Long)
    data class CachedEpg(val programs: List<EpgProgram>, val cachedAtMs: Long)

    /**
     * Fresh only while the elapsed time is strictly below ttlMs; a cachedAtMs later than nowMs
     * gives a negative age and counts as fresh.
     */
    fun isFresh(cachedAtMs: Long, ttlMs: Long, nowMs: Long = System.currentTimeMillis()): Boolean =
        nowMs - cachedAtMs < ttlMs

    fun encodeChannelLoad(load: ChannelGroupsLoad): String =
        json.encodeToString(ChannelGroupsPayload(load.groups, load.epgUrl))

    fun decodeChannelLoad(payload: String): ChannelGroupsLoad {
        val parsed = json.decodeFromString<ChannelGroupsPayload>(payload)
        return ChannelGroupsLoad(parsed.groups, parsed.epgUrl)
    }

    fun encodeEpg(programs: List<EpgProgram>): String =
        json.encodeToString(ListSerializer(EpgProgram.serializer()), programs)

    fun decodeEpg(payload: String): List<EpgProgram> =
        json.decodeFromString(ListSerializer(EpgProgram.serializer()), payload)

    /**
     * ignoreUnknownKeys lets payloads carrying extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
}
