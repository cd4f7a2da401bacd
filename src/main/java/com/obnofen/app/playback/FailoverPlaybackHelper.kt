/*
 * Adapts app Playlist and Channel models to the shared PlayableUrlResolver, converting each
 * argument with toSharedModel before delegating candidate building, health probing and best-URL
 * resolution. One StreamProbe instance serves both direct primary probes and the resolver, so
 * probing behaves the same on both paths. Each delegating call builds a fresh URL lookup from
 * allChannels, so the resolver reads each channel's app-side stream URL rather than only the
 * shared copy. Nothing is kept between calls beyond the probe and resolver.
 */
package com.obnofen.app.playback

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.PlayCandidate
import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.health.StreamHealthStatus
import com.obnofen.shared.health.StreamProbe
import com.obnofen.shared.health.toChannelHealthEntry
import com.obnofen.shared.playback.PlayableUrlResolver
import com.obnofen.shared.playback.ResolvedPlayback

/**
 * Builds failover candidates, probes channel health and resolves the best playable URL
 * for app channels.
 */
class FailoverPlaybackHelper(
    streamProbe: StreamProbe = AppStreamProbe(),
) {
    private val probe: StreamProbe = streamProbe
    private val resolver = PlayableUrlResolver(probe)

    fun buildCandidates(
        playlist: Playlist,
        channel: Channel,
        config: FailoverConfig,
        allChannels: List<Channel>,
    ): List<PlayCandidate> = resolver.buildCandidates(
        playlist.toSharedModel(),
        channel.toSharedModel(),
        config,
        allChannels.map { it.toSharedModel() },
        channelUrlResolver(allChannels),
    )

    /**
     * Probes only the given URL, without consulting config or failover candidates, and tags the
     * result with the playlist and channel identity.
     */
    suspend fun probePrimaryChannel(
        playlist: Playlist,
        channel: Channel,
        streamUrl: String,
    ): ChannelHealthEntry = probe.probe(streamUrl).toChannelHealthEntry(
        playlist.id,
        channel.id,
        channel.name,
        streamUrl,
    )

    suspend fun probeChannel(
        playlist: Playlist,
        channel: Channel,
        config: FailoverConfig,
        allChannels: List<Channel>,
    ): List<ChannelHealthEntry> = resolver.probeChannel(
        playlist.toSharedModel(),
        channel.toSharedModel(),
        config,
        allChannels.map { it.toSharedModel() },
        channelUrlResolver(allChannels),
    )

    suspend fun resolveBest(
        playlist: Playlist,
        channel: Channel,
        config: FailoverConfig,
        allChannels: List<Channel>,
        probeBeforePlay: Boolean = false,
        knownHealth: Map<String, StreamHealthStatus> = emptyMap(),
        probeStartIndex: Int = 0,
    ): ResolvedPlayback = resolver.resolveBest(
        playlist.toSharedModel(),
        channel.toSharedModel(),
        config,
        allChannels.map { it.toSharedModel() },
        probeBeforePlay,
        knownHealth,
        channelUrlResolver(allChannels),
        probeStartIndex,
    )

    private fun channelUrlResolver(allChannels: List<Channel>): (com.obnofen.shared.model.Playlist, com.obnofen.shared.model.Channel) -> String {
        // Channels sharing an id collapse to the last one in the list, as associateBy keeps the
        // final entry.
        val channelById = allChannels.associateBy { it.id }
        // Prefers the matching app channel's non-blank streamUrl; if the id is unknown or its URL
        // blank, falls back to the shared channel's own URL.
        return { _: com.obnofen.shared.model.Playlist, sharedChannel: com.obnofen.shared.model.Channel ->
            channelById[sharedChannel.id]?.streamUrl?.takeIf { it.isNotBlank() } ?: sharedChannel.streamUrl
        }
    }
}
