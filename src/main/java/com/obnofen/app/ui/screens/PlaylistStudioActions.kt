package com.obnofen.app.ui.screens

import androidx.lifecycle.viewModelScope
import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.data.local.CustomChannelGroupEntity
import com.obnofen.app.data.local.CustomGroupChannels
import com.obnofen.app.data.local.CustomM3uChannelEntity
import com.obnofen.app.data.m3u.M3uChannelEditor
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.panel.UserPrefsSync.ChannelOverrideDto
import com.obnofen.shared.playlist.ChannelOverrideTools
import com.obnofen.shared.playlist.FindReplaceTarget
import java.util.UUID
import kotlinx.coroutines.launch

// The playlist studio's and the organizer's edits, each stored as a channel rule of the selected playlist.

internal fun ObnofenViewModel.openPlaylistStudio() = show { it.copy(showPlaylistStudio = true) }

internal fun ObnofenViewModel.toggleShowHiddenChannels() = show { it.copy(showHiddenChannels = !it.showHiddenChannels) }

/** Adds a custom M3U channel ([channelId] null) or edits one. */
internal fun ObnofenViewModel.saveCustomM3uChannel(channelId: String?, name: String, group: String, streamUrl: String, logoUrl: String?) {
    val playlistId = state.value.selectedPlaylist?.id ?: return
    viewModelScope.launch {
        store.upsertCustomM3uChannel(
            CustomM3uChannelEntity(
                playlistId = playlistId,
                channelId = channelId ?: M3uChannelEditor.newChannelId(),
                name = name.trim(),
                group = group.trim().ifBlank { CustomM3uChannelEntity.DEFAULT_GROUP },
                streamUrl = streamUrl.trim(),
                logoUrl = logoUrl?.trim()?.takeIf { it.isNotBlank() },
            ),
        )
        show { it.copy(showAddM3uChannelDialog = false) }
        pushPrefsDebounced()
    }
}

/** A custom group of the selected playlist holding [channelIds] in that order. */
internal fun ObnofenViewModel.createCustomGroup(name: String, channelIds: List<String>) {
    val playlistId = state.value.selectedPlaylist?.id ?: return
    if (name.isBlank()) return
    viewModelScope.launch {
        store.upsertCustomGroup(
            CustomChannelGroupEntity(UUID.randomUUID().toString(), playlistId, name.trim(), CustomGroupChannels.encode(channelIds)),
        )
        show { it.copy(showCreateGroupDialog = false) }
        pushPrefsDebounced()
    }
}

/** Replaces [find] by [replace] in the names of the selected playlist's channels, kept as channel overrides. */
internal fun ObnofenViewModel.persistFindReplace(find: String, replace: String) {
    val s = state.value
    val playlistId = s.selectedPlaylist?.id ?: return
    if (find.isEmpty()) return
    viewModelScope.launch {
        val existing = store.getChannelOverridesForPlaylist(playlistId)
            .map { ChannelOverrideDto(it.playlistId, it.channelId, it.name, it.group, it.streamUrl, it.epgId) }
        val overrides = ChannelOverrideTools.persistFindReplace(
            playlistId, s.channelGroups.flatMap { it.channels }.map { it.toSharedModel() }, existing, find, replace, FindReplaceTarget.NAME,
        )
        store.setChannelOverridesForPlaylist(
            playlistId,
            overrides.filter { it.playlistId == playlistId }.map { ChannelOverrideEntity(it.playlistId, it.channelId, it.name, it.group, it.streamUrl, it.epgId) },
        )
        pushPrefsDebounced()
    }
}

/** Shows [channel] under [name]: a custom M3U channel is edited, any other gets a name override. */
internal fun ObnofenViewModel.renameChannel(channel: Channel, name: String) {
    val playlistId = state.value.selectedPlaylist?.id ?: return
    if (name.isBlank()) return
    state.value.customM3uChannels.firstOrNull { it.playlistId == playlistId && it.channelId == channel.id }?.let { custom ->
        saveCustomM3uChannel(custom.channelId, name, custom.group, custom.streamUrl, custom.logoUrl)
        return
    }
    viewModelScope.launch {
        val current = store.getChannelOverridesForPlaylist(playlistId).firstOrNull { it.channelId == channel.id }
            ?: ChannelOverrideEntity(playlistId = playlistId, channelId = channel.id)
        store.upsertChannelOverride(current.copy(name = name.trim()))
        pushPrefsDebounced()
    }
}

/** Hides [channel] from the list (or shows it again), keeping its place. */
internal fun ObnofenViewModel.setChannelHidden(channel: Channel, hidden: Boolean) {
    val playlistId = state.value.selectedPlaylist?.id ?: return
    // Without a stored order the channel keeps its default one (its position × 10, as ChannelGroupOrganizer counts).
    val defaultOrder = state.value.channelGroups.flatMap { it.channels }.indexOfFirst { it.id == channel.id }.coerceAtLeast(0) * 10
    viewModelScope.launch {
        val pref = store.getChannelPrefsForPlaylist(playlistId).firstOrNull { it.channelId == channel.id }
        store.upsertChannelPref(playlistId, channel.id, hidden, pref?.sortOrder ?: defaultOrder, pref?.customNumber, pref?.locked ?: false)
        pushPrefsDebounced()
    }
}
