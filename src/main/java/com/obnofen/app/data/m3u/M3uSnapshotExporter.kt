/*
 * Flattens channel groups into M3U text through PlaylistStudio, dropping channels without a stream
 * URL.
 */
package com.obnofen.app.data.m3u

import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.shared.playlist.PlaylistStudio
import com.obnofen.shared.playlist.PlaylistStudioChannel

object M3uSnapshotExporter {
    fun export(groups: List<ChannelGroup>): String {
        // A channel also held by a custom group is written once, where it first shows.
        val seen = HashSet<String>()
        // The id is marked seen before the URL check, so if an id first appears with a blank URL,
        // every later copy of it is skipped too.
        val channels = groups.flatMap { group ->
            group.channels.filter { seen.add(it.id) }.mapNotNull { channel ->
                val streamUrl = channel.streamUrl.trim()
                if (streamUrl.isEmpty()) {
                    null
                } else {
                    PlaylistStudioChannel(
                        name = channel.name,
                        group = channel.group.ifBlank { group.name },
                        streamUrl = streamUrl,
                        logoUrl = channel.logoUrl,
                    )
                }
            }
        }
        return PlaylistStudio.exportChannels(channels)
    }
}
