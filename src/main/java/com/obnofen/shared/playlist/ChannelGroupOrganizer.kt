/*
 * Builds the ordered list of channel groups shown for one playlist by running the provider's
 * groups through a fixed pipeline of user preferences. apply first narrows every preference list
 * to the playlist's id. It then normalizes the groups, applies per-channel overrides and merges
 * custom M3U channels. Next it builds and orders the groups, then filters and orders the channels
 * inside each group. Each step returns a new group list, and the order matters: custom groups are
 * built from already-overridden channels, and channel ordering also sees the custom groups.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.ChannelGroup
import com.obnofen.shared.model.Playlist
import com.obnofen.shared.model.PlaylistType
import com.obnofen.shared.panel.UserPrefsSync

object ChannelGroupOrganizer {
    /**
     * Provider groups get default sort keys 1000, 1010, 1020 and so on in input order, so a custom
     * group or group preference with a key below 1000 sorts ahead of every provider group that
     * uses the default.
     */
    private const val PROVIDER_GROUP_SORT_BASE = 1_000
    /**
     * Shared spacing for both group keys and per-channel default keys, leaving gaps between
     * neighbours.
     */
    private const val SORT_ORDER_STEP = 10

    fun apply(
        groups: List<ChannelGroup>,
        playlist: Playlist,
        extras: UserPrefsSync.UserPrefsExtras,
        showHidden: Boolean = false,
        kidsModeEnabled: Boolean = false
    ): List<ChannelGroup> {
        val playlistId = playlist.id
        val channelPrefs = extras.channelPrefs.filter { it.playlistId == playlistId }
        val groupPrefs = extras.groupPrefs.filter { it.playlistId == playlistId }
        val customGroups = extras.customGroups.filter { it.playlistId == playlistId }
        val customM3uChannels = extras.customM3uChannels.filter { it.playlistId == playlistId }
        val kidsAllowed = extras.kidsProfile.allowedGroups
            .filter { it.playlistId == playlistId }
            .map { it.groupName }
            .toSet()
        val channelOverrides = extras.channelOverrides.filter { it.playlistId == playlistId }

        val normalized = ChannelNameNormalizer.applyGroups(groups)
        val withOverrides = applyChannelOverrides(normalized, channelOverrides)
        val withM3uCustomChannels =
            if (playlist.type == PlaylistType.M3U_URL && customM3uChannels.isNotEmpty()) {
                mergeM3uCustomChannels(withOverrides, customM3uChannels)
            } else {
                withOverrides
            }
        val withGroupPrefs = applyGroupPreferences(withM3uCustomChannels, groupPrefs, customGroups, showHidden)
        val withChannelPrefs = applyChannelPreferences(withGroupPrefs, channelPrefs, showHidden)

        // With kids mode on, provider groups survive only if their name is allowed. Custom groups
        // keep only channels whose own group field is allowed. Adult channels are dropped from
        // both. Emptied provider groups are removed, while custom groups stay even with no
        // channels.
        if (!kidsModeEnabled) return withChannelPrefs

        // Kids mode: keep custom groups and allowed provider groups, dropping adult channels.
        return withChannelPrefs
            .filter { group -> group.customGroupId != null || group.name in kidsAllowed }
            .map { group ->
                if (group.customGroupId != null) {
                    group.copy(
                        channels = group.channels.filter { it.group in kidsAllowed && !it.isAdult }
                    )
                } else {
                    group.copy(channels = group.channels.filter { !it.isAdult })
                }
            }
            .filter { it.channels.isNotEmpty() || it.customGroupId != null }
    }

    private fun applyChannelOverrides(
        groups: List<ChannelGroup>,
        overrides: List<UserPrefsSync.ChannelOverrideDto>
    ): List<ChannelGroup> {
        if (overrides.isEmpty()) return groups
        // associateBy keeps the last override for a repeated channel id; channels without an
        // override pass null to mergeChannel.
        val overridesMap = overrides.associateBy { it.channelId }
        return groups.map { group ->
            group.copy(
                channels = group.channels.map { channel ->
                    ChannelOverrideTools.mergeChannel(channel, overridesMap[channel.id])
                }
            )
        }
    }

    private fun mergeM3uCustomChannels(
        groups: List<ChannelGroup>,
        customChannels: List<UserPrefsSync.CustomM3uChannelDto>
    ): List<ChannelGroup> {
        if (customChannels.isEmpty()) return groups
        // The map keeps insertion order, so existing groups stay in provider order and a group
        // created only by custom channels is appended at the end.
        val mergedGroups = groups.associate { group -> group.name to group.channels.toMutableList() }.toMutableMap()
        customChannels.forEach { custom ->
            val channel = ChannelNameNormalizer.apply(
                Channel(
                    id = custom.channelId,
                    name = custom.name,
                    group = custom.group,
                    streamUrl = custom.streamUrl,
                    logoUrl = custom.logoUrl
                )
            )
            val groupName = CategoryNameNormalizer.normalize(custom.group)
            mergedGroups.getOrPut(groupName) { mutableListOf() }.add(channel)
        }
        return mergedGroups.map { (name, channels) -> ChannelGroup(name, channels) }
    }

    private fun applyGroupPreferences(
        groups: List<ChannelGroup>,
        prefs: List<UserPrefsSync.GroupPrefDto>,
        customGroups: List<UserPrefsSync.CustomGroupDto>,
        showHidden: Boolean
    ): List<ChannelGroup> {
        // With no provider groups but some custom groups, the custom groups are still built, just
        // with no channels.
        if (groups.isEmpty() && customGroups.isEmpty()) return emptyList()
        // Custom groups look their channels up here by id. Ids missing from the provider lists are
        // dropped, and a repeated id resolves to its last occurrence.
        val channelIndex = groups.flatMap { it.channels }.associateBy { it.id }
        val groupPrefsByGroup = prefs.associateBy { it.groupName }
        val providerSortOrders = buildDefaultGroupSortOrders(groups)

        data class GroupOrderEntry(val sortOrder: Int?, val group: ChannelGroup)

        val combined = mutableListOf<GroupOrderEntry>()
        customGroups
            .filter { showHidden || !it.hidden }
            .forEach { custom ->
                val channels = custom.channelIds.mapNotNull { channelIndex[it] }
                combined += GroupOrderEntry(
                    sortOrder = custom.sortOrder,
                    group = ChannelGroup(custom.name, channels, customGroupId = custom.id)
                )
            }

        groups
            .filter { showHidden || groupPrefsByGroup[it.name]?.hidden != true }
            .forEach { group ->
                val sortOrder = groupPrefsByGroup[group.name]?.sortOrder
                    ?: providerSortOrders[group.name]
                    ?: Int.MAX_VALUE
                combined += GroupOrderEntry(sortOrder = sortOrder, group = group)
            }

        // sortedBy is stable, so on equal keys custom groups stay ahead of provider groups, and a
        // null sort order sorts before any number.
        return combined
            .sortedBy { it.sortOrder }
            .map { it.group }
    }

    private fun applyChannelPreferences(
        groups: List<ChannelGroup>,
        prefs: List<UserPrefsSync.ChannelPrefDto>,
        showHidden: Boolean
    ): List<ChannelGroup> {
        if (groups.isEmpty()) return emptyList()
        val prefsMap = prefs.associateBy { it.channelId }
        // Default keys are computed over the combined list, custom groups included, so a channel
        // in both a custom and a provider group takes the index of its later occurrence.
        val defaultSortOrders = buildDefaultSortOrders(groups)
        return groups.map { group ->
            val visibleChannels = group.channels
                .filter { showHidden || prefsMap[it.id]?.hidden != true }
            // Custom groups keep the channel order the user gave them.
            val orderedChannels = if (group.customGroupId != null) {
                visibleChannels
            } else {
                visibleChannels.sortedBy { channel ->
                    prefsMap[channel.id]?.sortOrder
                        ?: defaultSortOrders[channel.id]
                        ?: Int.MAX_VALUE
                }
            }
            group.copy(channels = orderedChannels)
        }.filter { it.channels.isNotEmpty() || it.customGroupId != null }
    }

    private fun buildDefaultGroupSortOrders(groups: List<ChannelGroup>): Map<String, Int> =
        groups.mapIndexed { index, group ->
            group.name to (PROVIDER_GROUP_SORT_BASE + index * SORT_ORDER_STEP)
        }.toMap()

    private fun buildDefaultSortOrders(groups: List<ChannelGroup>): Map<String, Int> =
        groups.flatMap { it.channels }.mapIndexed { index, channel ->
            channel.id to index * SORT_ORDER_STEP
        }.toMap()
}
