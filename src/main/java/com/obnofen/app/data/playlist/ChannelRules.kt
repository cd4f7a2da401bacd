/*
 * ChannelRules holds one playlist's stored preference rows together with the global kids-mode
 * flag. load fills it from the store, and apply turns the rows into the shared module's sync DTOs
 * so that ChannelGroupOrganizer can lay the groups out. The groups go to the organizer in the
 * shared model and come back converted to the app model.
 */
package com.obnofen.app.data.playlist

import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.data.local.ChannelPreferenceEntity
import com.obnofen.app.data.local.CustomChannelGroupEntity
import com.obnofen.app.data.local.CustomM3uChannelEntity
import com.obnofen.app.data.local.GroupPreferenceEntity
import com.obnofen.app.data.local.KidsAllowedGroupEntity
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.toAppModel
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.shared.panel.UserPrefsSync.ChannelOverrideDto
import com.obnofen.shared.panel.UserPrefsSync.ChannelPrefDto
import com.obnofen.shared.panel.UserPrefsSync.CustomGroupDto
import com.obnofen.shared.panel.UserPrefsSync.CustomM3uChannelDto
import com.obnofen.shared.panel.UserPrefsSync.GroupPrefDto
import com.obnofen.shared.panel.UserPrefsSync.KidsAllowedGroupDto
import com.obnofen.shared.panel.UserPrefsSync.KidsProfileDto
import com.obnofen.shared.panel.UserPrefsSync.UserPrefsExtras
import com.obnofen.shared.playlist.ChannelGroupOrganizer

/** The user's channel rules for one playlist, as the store keeps them. */
data class ChannelRules(
    val channelPrefs: List<ChannelPreferenceEntity> = emptyList(),
    val groupPrefs: List<GroupPreferenceEntity> = emptyList(),
    val customGroups: List<CustomChannelGroupEntity> = emptyList(),
    val channelOverrides: List<ChannelOverrideEntity> = emptyList(),
    val customM3uChannels: List<CustomM3uChannelEntity> = emptyList(),
    val kidsAllowedGroups: List<KidsAllowedGroupEntity> = emptyList(),
    val kidsModeEnabled: Boolean = false,
) {
    /** [groups] as the list shows them, through [ChannelGroupOrganizer.apply]. */
    fun apply(groups: List<ChannelGroup>, playlist: Playlist, showHidden: Boolean = false): List<ChannelGroup> {
        // The DTOs are rebuilt on every apply call and built positionally, so argument order must
        // follow each DTO's constructor. Custom groups go through channelIds() to get their stored
        // channel list.
        val extras = UserPrefsExtras(
            channelPrefs = channelPrefs.map { ChannelPrefDto(it.playlistId, it.channelId, it.hidden, it.sortOrder, it.customNumber, it.locked) },
            groupPrefs = groupPrefs.map { GroupPrefDto(it.playlistId, it.groupName, it.hidden, it.sortOrder) },
            customGroups = customGroups.map { CustomGroupDto(it.id, it.playlistId, it.name, it.channelIds(), it.sortOrder, it.hidden) },
            channelOverrides = channelOverrides.map { ChannelOverrideDto(it.playlistId, it.channelId, it.name, it.group, it.streamUrl, it.epgId) },
            customM3uChannels = customM3uChannels.map { CustomM3uChannelDto(it.playlistId, it.channelId, it.name, it.group, it.streamUrl, it.logoUrl) },
            kidsProfile = KidsProfileDto(kidsModeEnabled, kidsAllowedGroups.map { KidsAllowedGroupDto(it.playlistId, it.groupName) }),
        )
        // kidsModeEnabled reaches the organizer twice, inside the kids profile in extras and as
        // its own argument; showHidden defaults to false, so hidden entries are left out unless
        // the caller asks.
        return ChannelGroupOrganizer.apply(groups.map { it.toSharedModel() }, playlist.toSharedModel(), extras, showHidden, kidsModeEnabled)
            .map { it.toAppModel() }
    }

    companion object {
        /**
         * The seven store reads run one after another. Six of them are scoped to playlistId, but
         * the kids-mode flag is read without it, so the same value applies to every playlist.
         */
        suspend fun load(store: LocalStore, playlistId: String) = ChannelRules(
            channelPrefs = store.getChannelPrefsForPlaylist(playlistId),
            groupPrefs = store.getGroupPrefsForPlaylist(playlistId),
            customGroups = store.getCustomGroupsForPlaylist(playlistId),
            channelOverrides = store.getChannelOverridesForPlaylist(playlistId),
            customM3uChannels = store.getCustomM3uChannelsForPlaylist(playlistId),
            kidsAllowedGroups = store.getKidsAllowedGroupsForPlaylist(playlistId),
            kidsModeEnabled = store.isKidsModeEnabled(),
        )
    }
}
