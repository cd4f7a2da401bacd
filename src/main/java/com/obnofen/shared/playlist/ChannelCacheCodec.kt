package com.obnofen.shared.playlist

import com.obnofen.shared.model.ChannelGroup
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The channel cache payload, `{"groups": [...], "epgUrl": ...}`, over the shared models: the same
 * JSON the app's ChannelCache writes for its own models, so either side reads the other's cache.
 */
object ChannelCacheCodec {
    @Serializable
    data class ChannelGroupsPayload(
        val groups: List<ChannelGroup>,
        val epgUrl: String? = null,
    )

    private val json = Json { ignoreUnknownKeys = true }

    /** Throws on malformed JSON; a payload without epgUrl decodes with it null. */
    fun decode(payload: String): ChannelGroupsPayload =
        json.decodeFromString(ChannelGroupsPayload.serializer(), payload)

    fun encode(groups: List<ChannelGroup>, epgUrl: String?): String =
        json.encodeToString(ChannelGroupsPayload.serializer(), ChannelGroupsPayload(groups, epgUrl))
}
