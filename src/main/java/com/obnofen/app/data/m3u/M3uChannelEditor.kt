/*
 * Turns user-typed M3U text into stored custom channels and folds those channels into the parsed
 * channel groups. Entry text is produced by PlaylistStudio, and parsing goes through M3uParser.
 * parseCustomChannels makes entities that carry the parser's channel ids. mergeIntoGroups then
 * lets each custom entity override any base channel with the same id. newChannelId supplies ids
 * for channels created by hand.
 */
package com.obnofen.app.data.m3u

import com.obnofen.app.data.local.CustomM3uChannelEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.protocol.M3uParser
import com.obnofen.shared.playlist.PlaylistStudio
import java.util.UUID

object M3uChannelEditor {
    fun formatEntry(name: String, group: String, streamUrl: String, logoUrl: String? = null): String {
        return PlaylistStudio.formatEntry(
            name = name,
            group = group.ifBlank { "Inne" },
            streamUrl = streamUrl,
            logoUrl = logoUrl,
        )
    }

    fun appendEntry(m3uText: String, name: String, group: String, streamUrl: String, logoUrl: String? = null): String {
        return PlaylistStudio.appendEntry(
            m3uText = m3uText,
            name = name,
            group = group,
            streamUrl = streamUrl,
            logoUrl = logoUrl,
        )
    }

    fun parseCustomChannels(m3uText: String, playlistId: String): List<CustomM3uChannelEntity> {
        // The header check ignores leading whitespace and case. Text with a header is parsed
        // exactly as given.
        val normalized = if (m3uText.trimStart().startsWith("#EXTM3U", ignoreCase = true)) {
            m3uText
        } else if (m3uText.isBlank()) {
            // Whitespace-only text fails the header check and ends here with no channels.
            return emptyList()
        } else {
            "#EXTM3U\n$m3uText"
        }
        val parsed = M3uParser.parse(normalized)
        // Groups are flattened, so each entity keeps its group only through channel.group, which
        // is the field mergeIntoGroups uses to place it.
        return parsed.groups.flatMap { group ->
            group.channels.map { channel -> channel.toCustomEntity(playlistId, channel.id) }
        }
    }

    fun mergeIntoGroups(groups: List<ChannelGroup>, customChannels: List<CustomM3uChannelEntity>): List<ChannelGroup> {
        if (customChannels.isEmpty()) return groups
        // Base channels whose id matches a custom one are dropped from every group, even when the
        // custom copy lives in another group.
        val customIds = customChannels.map { it.channelId }.toSet()
        val cleaned = groups.map { group ->
            group.copy(channels = group.channels.filterNot { it.id in customIds })
        }
        // LinkedHashMap keeps the input order until the final sort. If two input groups share a
        // name, the later one's list wins.
        val map = cleaned.associateTo(LinkedHashMap()) { it.name to it.channels.toMutableList() }
        customChannels.forEach { entity ->
            val channel = entity.toChannel()
            // An unknown group name creates a new group. removeAll clears only that target group,
            // so an id repeated within one group keeps its last entity.
            map.getOrPut(channel.group) { mutableListOf() }.apply {
                removeAll { it.id == channel.id }
                add(channel)
            }
        }
        // Groups emptied by the cleaning step are still returned.
        return map.map { (name, channels) -> ChannelGroup(name = name, channels = channels) }
            .sortedBy { it.name }
    }

    fun newChannelId(): String = "custom:${UUID.randomUUID()}"

    private fun Channel.toCustomEntity(playlistId: String, channelId: String): CustomM3uChannelEntity =
        CustomM3uChannelEntity(
            playlistId = playlistId,
            channelId = channelId,
            name = name,
            group = group,
            streamUrl = streamUrl,
            logoUrl = logoUrl,
        )
}
