package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

/**
 * Serializable DTOs for the user's local preference data.
 */
internal object UserPrefsSync {

    /**
     * Missing name or time decode as "" and 0; both ids are required.
     */
    @Serializable
    data class RecentChannelDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val watchedAtMs: Long = 0L,
    )

    @Serializable
    data class SmartZapDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val hourOfDay: Int = 0,
        val tuneCount: Int = 0,
        val lastTunedMs: Long = 0L,
    )

    /**
     * No field has a default, so decoding fails if any one is missing; a field added later needs a
     * default to read older data.
     */
    @Serializable
    data class UserPrefsDto(
        val activeProfileId: String,
        val favorites: List<FavoriteDto>,
        val watchProgress: List<WatchProgressDto>,
        val channelPrefs: List<ChannelPrefDto>,
        val groupPrefs: List<GroupPrefDto>,
        val lockedGroups: List<LockedGroupDto>,
        val hiddenBouquets: List<HiddenBouquetDto>,
        val customGroups: List<CustomGroupDto>,
        val channelOverrides: List<ChannelOverrideDto>,
        val customM3uChannels: List<CustomM3uChannelDto>,
    )
}
