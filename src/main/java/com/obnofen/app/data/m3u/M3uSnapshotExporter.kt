package com.obnofen.app.data.m3u

import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.shared.playlist.PlaylistStudio
import com.obnofen.shared.playlist.PlaylistStudioChannel

object M3uSnapshotExporter {
    fun export(groups: List<ChannelGroup>): String {
        val channels = groups.flatMap { group ->
            group.channels.mapNotNull { channel ->
                val streamUrl = channel.streamUrl.trim()
                // Channels whose trimmed stream URL is empty are left out, and kept URLs are
                // written trimmed.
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
