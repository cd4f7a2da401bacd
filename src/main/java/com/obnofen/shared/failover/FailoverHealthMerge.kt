/*
 * Turns persisted stream health results into failover suggestions and folds group suggestions back
 * into a config. Alternates come from alive entries whose trimmed URL differs from the channel's
 * main URL and from known alternates. Group members come from alive channels sharing a cluster key
 * with a current member, matched by a playlist-and-channel string key. applyGroupMemberSuggestions
 * takes suggestGroupMembersFromHealth output and returns a new config.
 */
package com.obnofen.shared.failover

import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.health.StreamHealthStatus
import com.obnofen.shared.model.Channel

/** Merges persisted health results into failover config. */
object FailoverHealthMerge {

    fun suggestAlternatesFromHealth(
        entries: List<ChannelHealthEntry>,
        channels: List<Channel>,
        existingAlternates: List<ChannelAlternateDto> = emptyList(),
    ): List<ChannelAlternateDto> {
        // Channels are looked up by id alone, so entries from any playlist resolve to the same
        // channel; if ids repeat, the last channel wins.
        val channelIndex = channels.associateBy { it.id }
        val existing = existingAlternates.mapTo(mutableSetOf()) {
            // URLs are trimmed here too, so existing alternates compare equal to trimmed health
            // URLs.
            Triple(it.playlistId, it.channelId, it.url.trim())
        }
        // Several alive entries may carry the same playlist, channel and URL; the final distinctBy
        // keeps only the first of them.
        return entries
            .filter { it.status == StreamHealthStatus.ALIVE && it.streamUrl.isNotBlank() }
            .mapNotNull { entry ->
                val channel = channelIndex[entry.channelId] ?: return@mapNotNull null
                val mainUrl = channel.streamUrl.trim()
                val altUrl = entry.streamUrl.trim()
                if (altUrl.isBlank() || altUrl == mainUrl) return@mapNotNull null
                val key = Triple(entry.playlistId, entry.channelId, altUrl)
                if (key in existing) return@mapNotNull null
                // The label prefers the name recorded in the health entry and falls back to the
                // channel's current name when that is blank.
                ChannelAlternateDto(
                    playlistId = entry.playlistId,
                    channelId = entry.channelId,
                    url = altUrl,
                    label = entry.channelName.ifBlank { channel.name },
                )
            }
            .distinctBy { Triple(it.playlistId, it.channelId, it.url) }
    }

    fun suggestGroupMembersFromHealth(
        config: FailoverConfig,
        entries: List<ChannelHealthEntry>,
        channelEntries: List<Pair<String, Channel>>,
    ): List<HealthGroupMemberSuggestion> {
        if (config.groups.isEmpty()) return emptyList()
        val channelByMember = channelEntries.associateBy { (pl, ch) -> memberKey(pl, ch.id) }
        val aliveMembers = entries
            .filter { it.status == StreamHealthStatus.ALIVE }
            .map { memberKey(it.playlistId, it.channelId) }
            .toSet()
        if (aliveMembers.isEmpty()) return emptyList()

        return config.groups.mapNotNull { group ->
            val clusterKeys = group.members
                .mapNotNull { member ->
                    channelByMember[memberKey(member.playlistId, member.channelId)]
                        ?.let { (_, ch) -> channelFailoverClusterKey(ch) }
                }
                .toSet()
            // Groups whose members match no known channel have no cluster to grow and are skipped.
            if (clusterKeys.isEmpty()) return@mapNotNull null

            val existing = group.members.mapTo(mutableSetOf()) { memberKey(it.playlistId, it.channelId) }
            val candidates = mutableListOf<FailoverMemberDto>()
            for ((playlistId, channel) in channelEntries) {
                val key = memberKey(playlistId, channel.id)
                if (key !in aliveMembers || key in existing) continue
                val clusterKey = channelFailoverClusterKey(channel)
                if (clusterKey !in clusterKeys) continue
                // Priorities continue after the current members: with three members, the first
                // candidate gets 3 and the second 4.
                candidates += FailoverMemberDto(
                    playlistId = playlistId,
                    channelId = channel.id,
                    priority = group.members.size + candidates.size,
                )
                // Skip repeated entries for the same member
                existing += key
            }
            if (candidates.isEmpty()) return@mapNotNull null
            HealthGroupMemberSuggestion(
                groupId = group.id,
                groupName = group.name,
                members = candidates,
            )
        }
    }

    fun applyGroupMemberSuggestions(
        config: FailoverConfig,
        suggestions: List<HealthGroupMemberSuggestion>,
    ): FailoverConfig {
        if (suggestions.isEmpty()) return config
        var groups = config.groups
        for (suggestion in suggestions) {
            val idx = groups.indexOfFirst { it.id == suggestion.groupId }
            // Suggestions for a group id that is not in the config are ignored.
            if (idx < 0) continue
            var group = groups[idx]
            for (member in suggestion.members) {
                group = FailoverGroupTools.addMember(group, member)
            }
            // Replacing the group in a fresh list leaves config.groups untouched; several
            // suggestions for one group build on each other.
            groups = groups.toMutableList().also { it[idx] = group }
        }
        return config.copy(groups = groups)
    }

    private fun memberKey(playlistId: String, channelId: String) = "$playlistId|$channelId"
}
