/*
 * Builds an ordered list of streams to try for one channel, then picks one by health. The primary
 * URL gets priority 0, alternate URLs for the same channel get their priority plus 10, and other
 * same-playlist channels sharing a failover group get their priority plus 100. With alternate
 * priorities below 90, the final sort gives primary, then alternates, then group members.
 */
package com.obnofen.shared.failover

import com.obnofen.shared.health.StreamHealthStatus
import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.Playlist

class FailoverResolver {
  fun buildCandidates(
    playlist: Playlist,
    channel: Channel,
    config: FailoverConfig,
    allChannels: List<Channel>,
    resolveUrl: (Playlist, Channel) -> String,
  ): List<PlayCandidate> {
    val out = LinkedHashMap<String, PlayCandidate>()
    fun addCandidate(c: PlayCandidate) {
      // The key includes the URL, so an alternate that repeats the primary URL is dropped while a
      // different URL for the same channel is kept; the first one added wins.
      val key = "${c.playlistId}|${c.channelId}|${c.url}"
      if (!out.containsKey(key)) out[key] = c
    }

    val primary = PlayCandidate(
      playlistId = playlist.id,
      channelId = channel.id,
      channelName = channel.name,
      url = resolveUrl(playlist, channel),
      source = PlayCandidateSource.PRIMARY,
      priority = 0
    )
    addCandidate(primary)

    config.alternates
      .filter { it.playlistId == playlist.id && it.channelId == channel.id }
      .sortedBy { it.priority }
      .forEach { alt ->
        addCandidate(
          PlayCandidate(
            playlistId = playlist.id,
            channelId = channel.id,
            channelName = channel.name,
            url = alt.url,
            source = PlayCandidateSource.ALTERNATE,
            priority = alt.priority + 10
          )
        )
      }

    val channelIndex = allChannels.associateBy { it.id }
    config.groups
      .filter { group -> group.members.any { it.playlistId == playlist.id && it.channelId == channel.id } }
      .flatMap { group -> group.members.filter { it.playlistId == playlist.id && it.channelId != channel.id } }
      .sortedBy { it.priority }
      .forEach { member ->
        val found = channelIndex[member.channelId] ?: return@forEach
        addCandidate(
          PlayCandidate(
            playlistId = playlist.id,
            channelId = found.id,
            channelName = found.name,
            url = resolveUrl(playlist, found),
            source = PlayCandidateSource.FAILOVER_MEMBER,
            priority = member.priority + 100
          )
        )
      }

    return out.values.sortedBy { it.priority }
  }

  fun pickBestByHealth(
    candidates: List<PlayCandidate>,
    healthByChannel: Map<String, StreamHealthStatus>,
  ): PlayCandidate? {
    if (candidates.isEmpty()) return null
    // Health is looked up by playlist and channel only, so every URL of one channel shares a
    // status; with no ALIVE entry the first candidate is returned.
    return candidates.firstOrNull { healthByChannel[candidateKey(it.playlistId, it.channelId)] == StreamHealthStatus.ALIVE }
      ?: candidates.first()
  }

  fun candidateKey(playlistId: String, channelId: String): String = "$playlistId|$channelId"

}
