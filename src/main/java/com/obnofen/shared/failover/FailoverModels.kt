/*
 * Groups channels into failover groups by a shared key taken from the EPG id, or from a cleaned
 * name when that is blank. Keys with a single channel are dropped, and each remaining key becomes
 * one group numbered in first-seen order. Member priority is the channel's position within its
 * key.
 */
package com.obnofen.shared.failover

import com.obnofen.shared.model.Channel

/**
 * Example: "Canal 1 HD" becomes "canal 1". Quality tags are removed first, then each run of other
 * symbols turns into one space before trimming.
 */
fun normalizeChannelKey(name: String): String {
  return name
    .lowercase()
    .replace(Regex("\\b(hd|fhd|uhd|4k|sd|hevc|h265|h264)\\b"), "")
    .replace(Regex("[^\\p{L}\\p{N}]+"), " ")
    .trim()
}

/**
 * Clave para agrupar el mismo canal lógico entre listas distintas.
 * Prioriza [Channel.epgId] (misma emisión / guía) y, si falta, nombre normalizado.
 */
fun channelFailoverClusterKey(channel: Channel): String {
  val epg = channel.epgId?.trim()?.lowercase().orEmpty()
  // The prefixes keep an EPG key from matching a name key; " ABC " yields "epg:abc".
  if (epg.isNotBlank()) return "epg:$epg"
  return "name:${normalizeChannelKey(channel.name)}"
}

fun suggestFailoverGroupsCrossPlaylist(
  entries: List<Pair<String, Channel>>,
): List<FailoverGroupDto> {
  val byCluster = entries.groupBy { it.second.let(::channelFailoverClusterKey) }
  return byCluster
    .filter { (_, list) -> list.size > 1 }
    .entries
    .mapIndexed { index, (_, list) ->
      val first = list.first().second
      FailoverGroupDto(
        id = "auto-cross-$index",
        name = first.name,
        members = list.mapIndexed { rank, (playlistId, channel) ->
          FailoverMemberDto(playlistId = playlistId, channelId = channel.id, priority = rank)
        },
      )
    }
}

fun suggestFailoverGroups(channels: List<Channel>, playlistId: String): List<FailoverGroupDto> {
  val byCluster = channels.groupBy { channelFailoverClusterKey(it) }
  return byCluster
    .filter { (_, list) -> list.size > 1 }
    .entries
    .mapIndexed { index, (_, list) ->
      val first = list.first()
      FailoverGroupDto(
        id = "auto-$playlistId-$index",
        name = first.name,
        members = list.mapIndexed { rank, channel ->
          FailoverMemberDto(playlistId = playlistId, channelId = channel.id, priority = rank)
        }
      )
    }
}
