/*
 * Turns a channel into a list of failover play candidates and picks one to play, either by known
 * health alone or by probing streams until one succeeds. FailoverResolver builds the candidates.
 * It uses the per-call URL resolver when one is given, otherwise the constructor's, which by
 * default returns the channel's stream URL. StreamProbe checks candidates one at a time in list
 * order, and each result becomes a ChannelHealthEntry. resolveBest returns the chosen candidate,
 * an entry when probing ran, and an attempt count; probeChannel reports health for every candidate
 * instead.
 */
package com.obnofen.shared.playback

import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.FailoverResolver
import com.obnofen.shared.failover.PlayCandidate
import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.health.StreamHealthStatus
import com.obnofen.shared.health.StreamProbe
import com.obnofen.shared.health.toChannelHealthEntry
import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.Playlist

/** Shared failover candidate building + optional pre-play probe. */
class PlayableUrlResolver(
    private val streamProbe: StreamProbe,
    private val failoverResolver: FailoverResolver = FailoverResolver(),
    private val resolvePlayableUrl: (Playlist, Channel) -> String = { _, channel -> channel.streamUrl },
) {
    // A non-null resolveUrl overrides the constructor's resolver for this call only.
    fun buildCandidates(
        playlist: Playlist,
        channel: Channel,
        failoverConfig: FailoverConfig,
        allChannels: List<Channel>,
        resolveUrl: ((Playlist, Channel) -> String)? = null,
    ): List<PlayCandidate> =
        failoverResolver.buildCandidates(
            playlist,
            channel,
            failoverConfig,
            allChannels,
            resolveUrl ?: resolvePlayableUrl,
        )

    /**
     * Returns the primary candidate (best by health), and optionally probes until one works.
     * When [probeBeforePlay] is false, no network probes run.
     */
    suspend fun resolveBest(
        playlist: Playlist,
        channel: Channel,
        failoverConfig: FailoverConfig,
        allChannels: List<Channel>,
        probeBeforePlay: Boolean = false,
        knownHealth: Map<String, StreamHealthStatus> = emptyMap(),
        resolveUrl: ((Playlist, Channel) -> String)? = null,
        probeStartIndex: Int = 0,
    ): ResolvedPlayback {
        val candidates = buildCandidates(playlist, channel, failoverConfig, allChannels, resolveUrl)
        // An empty candidate list is an error, thrown before any health lookup or probe.
        if (candidates.isEmpty()) playbackNoCandidates(channel.name)

        if (!probeBeforePlay) {
            // If the health pick returns null, the first candidate is used; attempts is reported
            // as 1 even though nothing is probed.
            val primary = failoverResolver.pickBestByHealth(candidates, knownHealth) ?: candidates.first()
            return ResolvedPlayback(primary, null, 1)
        }

        // Clamping keeps drop in range: with 3 candidates, a start of 5 becomes 3 and leaves
        // nothing, while a start of -2 becomes 0 and keeps all.
        val ordered = candidates.drop(probeStartIndex.coerceIn(0, candidates.size))
        if (ordered.isEmpty()) {
            // When the start index is at or past the end, the first candidate is returned without
            // probing, with no entry and 0 attempts.
            val fallback = candidates.first()
            return ResolvedPlayback(fallback, null, 0)
        }

        var attempts = 0
        for (candidate in ordered) {
            attempts++
            val result = streamProbe.probe(candidate.url)
            val entry = result.toChannelHealthEntry(
                candidate.playlistId,
                candidate.channelId,
                candidate.channelName,
                candidate.url,
            )
            if (result.success) {
                return ResolvedPlayback(
                    candidate,
                    entry,
                    attempts,
                )
            }
        }

        // When nothing succeeded, the first probed candidate is probed once more for a fresh
        // entry; that probe is not counted, so attempts equals ordered.size.
        val fallback = ordered.first()
        return ResolvedPlayback(
            fallback,
            streamProbe.probe(fallback.url).toChannelHealthEntry(
                fallback.playlistId,
                fallback.channelId,
                fallback.channelName,
                fallback.url,
            ),
            attempts,
        )
    }

    // Probes every candidate in order, one after another with no early stop, and returns one entry
    // per candidate, failures included.
    suspend fun probeChannel(
        playlist: Playlist,
        channel: Channel,
        failoverConfig: FailoverConfig,
        allChannels: List<Channel>,
        resolveUrl: ((Playlist, Channel) -> String)? = null,
    ): List<ChannelHealthEntry> =
        buildCandidates(playlist, channel, failoverConfig, allChannels, resolveUrl).map { candidate ->
            streamProbe.probe(candidate.url).toChannelHealthEntry(
                candidate.playlistId,
                candidate.channelId,
                candidate.channelName,
                candidate.url,
            )
        }
}
