/*
 * Layers per-playlist user overrides of channel name, group, stream URL and EPG id over raw
 * channel data, and computes the new override list after each edit. Every function is pure: it
 * takes the override list for all playlists and returns a new list. persistFindReplace and
 * persistEpgOverride keep other playlists' entries first and append the edited playlist's entries,
 * keyed by channel id, after them, so order can change. The bulk and clear-EPG functions chain
 * persistEpgOverride, feeding each result into the next call.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.Channel
import com.obnofen.shared.panel.UserPrefsSync

object ChannelOverrideTools {
    /**
     * Each non-null override field wins over the raw one. The result always passes through
     * ChannelNameNormalizer.apply, even when there is no override.
     */
    fun mergeChannel(raw: Channel, override: UserPrefsSync.ChannelOverrideDto?): Channel {
        val base = if (override != null) {
            raw.copy(
                name = override.name ?: raw.name,
                group = override.group ?: raw.group,
                streamUrl = override.streamUrl ?: raw.streamUrl,
                epgId = override.epgId ?: raw.epgId,
            )
        } else {
            raw
        }
        return ChannelNameNormalizer.apply(base)
    }

    fun persistFindReplace(
        playlistId: String,
        rawChannels: List<Channel>,
        existingOverrides: List<UserPrefsSync.ChannelOverrideDto>,
        find: String,
        replace: String,
        target: FindReplaceTarget,
    ): List<UserPrefsSync.ChannelOverrideDto> {
        val rawById = rawChannels.associateBy { it.id }
        // If this playlist has several entries for one channel id, associateBy keeps the last one.
        val playlistOverrides = existingOverrides
            .filter { it.playlistId == playlistId }
            .associateBy { it.channelId }
            .toMutableMap()
        // Find/replace runs on the merged channels, so an earlier override is the text being
        // searched, not the raw value.
        val effective = rawChannels.map { raw -> mergeChannel(raw, playlistOverrides[raw.id]) }
        val replaced = PlaylistOrganizerTools.findReplace(effective, find, replace, target)
        val effectiveById = effective.associateBy { it.id }

        for (channel in replaced) {
            // Channels returned by findReplace that have no raw counterpart are skipped.
            val raw = rawById[channel.id] ?: continue
            val existing = playlistOverrides[channel.id]
            val before = effectiveById[channel.id]
            // Only the targeted field takes the replaced value, and only when the replacement
            // changed it. The other fields keep their existing override. A value equal to raw
            // becomes null, so nothing redundant is stored.
            val name = when (target) {
                // Comparing with the pre-replace value shows whether this edit touched the field.
                // If the effective name "BBC 1 HD" (raw "BBC One") became "BBC 1", then "BBC 1" is
                // stored. Had it become "BBC One", the name override turns null.
                FindReplaceTarget.NAME -> if (channel.name != before?.name) {
                    channel.name.takeIf { it != raw.name }
                } else {
                    existing?.name?.takeIf { it != raw.name }
                }
                else -> existing?.name?.takeIf { it != raw.name }
            }
            val group = when (target) {
                FindReplaceTarget.GROUP -> if (channel.group != before?.group) {
                    channel.group.takeIf { it != raw.group }
                } else {
                    existing?.group?.takeIf { it != raw.group }
                }
                else -> existing?.group?.takeIf { it != raw.group }
            }
            val streamUrl = when (target) {
                // The stream URL is taken from the result whether or not it changed, and is
                // dropped only when it equals the raw URL.
                FindReplaceTarget.STREAM_URL -> channel.streamUrl.takeIf { it != raw.streamUrl }
                else -> existing?.streamUrl?.takeIf { it != raw.streamUrl }
            }
            // Find/replace never edits the EPG id. Only the existing value is kept, and it is
            // cleared if it matches raw.
            val epgId = existing?.epgId?.takeIf { it != raw.epgId }
            // An entry with every field null would change nothing, so it is removed instead of
            // stored.
            if (name == null && group == null && streamUrl == null && epgId == null) {
                playlistOverrides.remove(channel.id)
            } else {
                playlistOverrides[channel.id] = UserPrefsSync.ChannelOverrideDto(
                    playlistId = playlistId,
                    channelId = channel.id,
                    name = name,
                    group = group,
                    streamUrl = streamUrl,
                    epgId = epgId,
                )
            }
        }

        // Channels that findReplace did not return keep their previous entries in the map.
        return existingOverrides.filter { it.playlistId != playlistId } + playlistOverrides.values
    }

    /**
     * Removes every entry for that playlist and channel pair, duplicates included. If none match,
     * the list is returned unchanged.
     */
    fun clearOverride(
        playlistId: String,
        channelId: String,
        existingOverrides: List<UserPrefsSync.ChannelOverrideDto>,
    ): List<UserPrefsSync.ChannelOverrideDto> =
        existingOverrides.filterNot { it.playlistId == playlistId && it.channelId == channelId }

    fun clearAllForPlaylist(
        playlistId: String,
        existingOverrides: List<UserPrefsSync.ChannelOverrideDto>,
    ): List<UserPrefsSync.ChannelOverrideDto> =
        existingOverrides.filterNot { it.playlistId == playlistId }

    fun persistBulkEpgOverrides(
        playlistId: String,
        rawChannelsById: Map<String, Channel>,
        mappings: Map<String, String>,
        existingOverrides: List<UserPrefsSync.ChannelOverrideDto>,
    ): List<UserPrefsSync.ChannelOverrideDto> {
        // With no mappings, the same list instance is returned.
        if (mappings.isEmpty()) return existingOverrides
        var result = existingOverrides
        // Each call gets the previous result, so the mappings accumulate into one list.
        for ((channelId, epgId) in mappings) {
            val raw = rawChannelsById[channelId]
            // The raw EPG id falls back to the channel id. For a channel missing from the map,
            // null is passed, so any non-blank mapping is stored.
            result = persistEpgOverride(
                playlistId = playlistId,
                channelId = channelId,
                rawEpgId = raw?.epgId ?: raw?.id,
                epgId = epgId,
                existingOverrides = result,
            )
        }
        return result
    }

    fun clearEpgOverridesForPlaylist(
        playlistId: String,
        rawChannelsById: Map<String, Channel>,
        existingOverrides: List<UserPrefsSync.ChannelOverrideDto>,
    ): List<UserPrefsSync.ChannelOverrideDto> {
        var result = existingOverrides
        // Entries with a blank or null EPG id are not reprocessed and stay as they are.
        val epgOverrides = existingOverrides.filter { it.playlistId == playlistId && !it.epgId.isNullOrBlank() }
        for (override in epgOverrides) {
            val raw = rawChannelsById[override.channelId]
            // Passing null clears epgId and drops the entry when no other field remains.
            result = persistEpgOverride(
                playlistId = playlistId,
                channelId = override.channelId,
                rawEpgId = raw?.epgId ?: raw?.id,
                epgId = null,
                existingOverrides = result,
            )
        }
        return result
    }

    fun persistEpgOverride(
        playlistId: String,
        channelId: String,
        rawEpgId: String?,
        epgId: String?,
        existingOverrides: List<UserPrefsSync.ChannelOverrideDto>,
    ): List<UserPrefsSync.ChannelOverrideDto> {
        val playlistOverrides = existingOverrides
            .filter { it.playlistId == playlistId }
            .associateBy { it.channelId }
            .toMutableMap()
        // Trimmed, with blank treated as no value. For example, " news.uk " becomes "news.uk" and
        // "  " becomes null.
        val normalized = epgId?.trim()?.takeIf { it.isNotEmpty() }
        val existing = playlistOverrides[channelId]
        val raw = rawEpgId?.trim()?.takeIf { it.isNotEmpty() }
        // Clearing the id or setting it to the raw value both remove the override. For example,
        // raw "news.uk" with input "news.uk " clears it.
        if (normalized == null || normalized == raw) {
            val updated = existing?.copy(epgId = null)
            // If there is no existing entry, or nothing but the EPG id was set, the channel's
            // entry is removed.
            if (updated == null || (updated.name == null && updated.group == null && updated.streamUrl == null)) {
                playlistOverrides.remove(channelId)
            } else {
                playlistOverrides[channelId] = updated
            }
        } else {
            // A new entry gets only the ids and the EPG id, and the other fields take the DTO's
            // defaults.
            playlistOverrides[channelId] = (existing ?: UserPrefsSync.ChannelOverrideDto(
                playlistId = playlistId,
                channelId = channelId,
            )).copy(epgId = normalized)
        }
        return existingOverrides.filter { it.playlistId != playlistId } + playlistOverrides.values
    }
}
