package com.obnofen.shared.ui

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.ChannelGroup

internal fun mergedChannelNameKey(channel: Channel): String =
    channel.name.lowercase()

/**
 * Merges visible channel groups from multiple playlists: first occurrence of each channel name wins.
 * Returns merged groups and a map from [mergedChannelNameKey] to source playlist id.
 */
internal fun buildMergedChannelGroups(
    visibleByPlaylist: List<Pair<String, List<ChannelGroup>>>
): Pair<List<ChannelGroup>, Map<String, String>> {
    val sources = mutableMapOf<String, String>()
    val seenNames = mutableSetOf<String>()
    val groupBuilders = linkedMapOf<String, Pair<String, MutableList<Channel>>>()

    for ((playlistId, groups) in visibleByPlaylist) {
        for (group in groups) {
            for (channel in group.channels) {
                val nameKey = mergedChannelNameKey(channel)
                // Names match case-insensitively across all playlists, so a later "NEWS" is
                // dropped once "news" was seen, even in a different group.
                if (nameKey in seenNames) continue
                seenNames += nameKey
                sources[nameKey] = playlistId
                val groupKey = group.name.lowercase()
                // Groups merge case-insensitively and keep the first-seen spelling; a group whose
                // channels were all duplicates never appears.
                groupBuilders.getOrPut(groupKey) { group.name to mutableListOf() }
                    .second.add(channel)
            }
        }
    }

    val mergedGroups = groupBuilders.values.map { (name, channels) ->
        ChannelGroup(name, channels)
    }
    return mergedGroups to sources
}
