package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

object UserPrefsSync {

    /**
     * The two ids are required, as in SmartZapDto.
     */
    @Serializable
    data class RecentChannelDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val watchedAtMs: Long = 0,
    )

    /**
     * Decoding fails if playlistId or channelId is absent; the other fields fall back to "" or 0.
     */
    @Serializable
    data class SmartZapDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val hourOfDay: Int = 0,
        val tuneCount: Int = 0,
        val lastTunedMs: Long = 0,
    )

    /**
     * Every field has a default, so an empty JSON object decodes to a null profile id and empty
     * lists.
     */
    @Serializable
    data class UserPrefsDto(
        val activeProfileId: String? = null,
        val favorites: List<FavoriteDto> = emptyList(),
        val watchProgress: List<WatchProgressDto> = emptyList(),
        val channelPrefs: List<ChannelPrefDto> = emptyList(),
        val groupPrefs: List<GroupPrefDto> = emptyList(),
        val lockedGroups: List<LockedGroupDto> = emptyList(),
        val hiddenBouquets: List<HiddenBouquetDto> = emptyList(),
        val customGroups: List<CustomGroupDto> = emptyList(),
        val channelOverrides: List<ChannelOverrideDto> = emptyList(),
        val customM3uChannels: List<CustomM3uChannelDto> = emptyList(),
        val recentChannels: List<RecentChannelDto> = emptyList(),
        val smartZapHints: List<SmartZapDto> = emptyList(),
        val epgReminders: List<EpgReminderDto> = emptyList(),
    )

}
