package com.obnofen.shared.failover

import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.health.StreamHealthStatus

/**
 * Pure helpers for reordering and merging a [FailoverConfig]: move/remove/add
 * a member within a group, merge/import groups skip-not-overwrite, and
 * optionally reorder members by their stream-health results. All functions
 * are side-effect-free and return a new value.
 */
object FailoverGroupTools {

    fun removeMember(
        group: FailoverGroupDto,
        playlistId: String,
        channelId: String,
    ): FailoverGroupDto {
        val filtered = group.members.filterNot {
            it.playlistId == playlistId && it.channelId == channelId
        }
        return group.copy(members = withNormalizedPriority(filtered))
    }

    /** Drops any member with the same `(playlistId, channelId)`, appends [member] at the end, then renumbers priorities. */
    fun addMember(group: FailoverGroupDto, member: FailoverMemberDto): FailoverGroupDto {
        val deduped = group.members.filterNot {
            it.playlistId == member.playlistId && it.channelId == member.channelId
        }
        val next = deduped + member.copy(priority = deduped.size)
        return group.copy(members = withNormalizedPriority(next))
    }

    fun moveMember(group: FailoverGroupDto, fromIndex: Int, toIndex: Int): FailoverGroupDto {
        // Returns before the range check, so equal indices never fail even when out of range.
        if (fromIndex == toIndex) return group
        val list = group.members.toMutableList()
        // The index is taken after removal: moving 0 to 2 in [a, b, c] gives [b, c, a].
        // Out-of-range indices return the group unchanged.
        if (fromIndex !in list.indices || toIndex !in list.indices) return group
        val item = list.removeAt(fromIndex)
        list.add(toIndex, item)
        return group.copy(members = withNormalizedPriority(list))
    }

    /**
     * Merges [incoming] into [existing]: appends members not already present by
     * `(playlistId, channelId)` (skip-not-overwrite), keeps [existing].name when
     * [incoming].name is blank. Result renumbers priorities.
     */
    fun mergeGroup(existing: FailoverGroupDto, incoming: FailoverGroupDto): FailoverGroupDto {
        val seen = existing.members.map { it.playlistId to it.channelId }.toMutableSet()
        val merged = existing.members.toMutableList()
        for (member in incoming.members) {
            val key = member.playlistId to member.channelId
            // seen grows inside the loop, so duplicates within incoming are skipped too and the
            // first occurrence wins.
            if (key !in seen) {
                merged.add(member.copy(priority = merged.size))
                seen.add(key)
            }
        }
        val name = incoming.name.ifBlank { existing.name }
        return existing.copy(name = name, members = withNormalizedPriority(merged))
    }

    /**
     * Imports [incoming] groups into [config]: for an incoming group whose id
     * matches an existing group, merges into it; otherwise appends the group.
     */
    fun importGroups(config: FailoverConfig, incoming: List<FailoverGroupDto>): FailoverConfig {
        if (incoming.isEmpty()) return config
        val groups = config.groups.toMutableList()
        // A newly appended id is recorded too, so a later incoming group with the same id merges
        // into it instead of being added twice.
        val indexById = groups.withIndex().associate { it.value.id to it.index }.toMutableMap()
        for (inc in incoming) {
            val idx = indexById[inc.id]
            if (idx != null) {
                groups[idx] = mergeGroup(groups[idx], inc)
            } else {
                indexById[inc.id] = groups.size
                groups.add(inc)
            }
        }
        return config.copy(groups = groups)
    }

    /** Imports [incoming] alternates into [config]: skip-not-overwrite by `(playlistId, channelId, trimmed url)`; each appended alternate gets its list position as priority. */
    fun importAlternates(config: FailoverConfig, incoming: List<ChannelAlternateDto>): FailoverConfig {
        if (incoming.isEmpty()) return config
        // Urls are compared after trimming and are case-sensitive; existing alternates keep their
        // priorities.
        val seen = config.alternates.map {
            Triple(it.playlistId, it.channelId, it.url.trim())
        }.toMutableSet()
        val merged = config.alternates.toMutableList()
        for (alt in incoming) {
            val key = Triple(alt.playlistId, alt.channelId, alt.url.trim())
            if (key !in seen) {
                merged.add(alt.copy(priority = merged.size))
                seen.add(key)
            }
        }
        return config.copy(alternates = merged)
    }

    /**
     * Reorders members so `ALIVE` results come first, with UNKNOWN (or no
     * result) next, then UNRESPONSIVE, GEOBLOCKED, DRM and finally DEAD.
     * Ties break by lower time-to-first-byte and then by the existing priority.
     */
    fun reorderMembersByHealth(
        group: FailoverGroupDto,
        health: Map<String, ChannelHealthEntry>,
    ): FailoverGroupDto {
        val ordered = group.members.sortedWith(
            compareBy<FailoverMemberDto> {
                healthRank(health[healthKey(it)]?.status)
            }.thenBy {
                // A member with no entry or no time-to-first-byte sorts after every timed member
                // of the same rank.
                health[healthKey(it)]?.timeToFirstByteMs ?: Long.MAX_VALUE
            }.thenBy { it.priority },
        )
        return group.copy(members = withNormalizedPriority(ordered))
    }

    /** Applies [reorderMembersByHealth] to every group in [config]. */
    fun reorderAllGroupsByHealth(
        config: FailoverConfig,
        health: Map<String, ChannelHealthEntry>,
    ): FailoverConfig = config.copy(
        groups = config.groups.map { reorderMembersByHealth(it, health) },
    )

    /**
     * Lookups only match health entries keyed in exactly this "playlistId|channelId" form, e.g.
     * "p1|c7".
     */
    private fun healthKey(m: FailoverMemberDto) = "${m.playlistId}|${m.channelId}"

    /**
     * The when is exhaustive over StreamHealthStatus, so a new status won't compile until it gets
     * a rank here. A missing entry ranks with UNKNOWN.
     */
    private fun healthRank(status: StreamHealthStatus?): Int = when (status) {
        StreamHealthStatus.ALIVE -> 0
        null, StreamHealthStatus.UNKNOWN -> 1
        StreamHealthStatus.UNRESPONSIVE -> 2
        StreamHealthStatus.GEOBLOCKED -> 3
        StreamHealthStatus.DRM -> 4
        StreamHealthStatus.DEAD -> 5
    }

    /**
     * Priorities always end up 0-based and contiguous in list order.
     */
    private fun withNormalizedPriority(list: List<FailoverMemberDto>): List<FailoverMemberDto> =
        list.mapIndexed { idx, member -> member.copy(priority = idx) }
}
