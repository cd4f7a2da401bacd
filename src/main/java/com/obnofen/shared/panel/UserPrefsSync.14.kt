package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

object UserPrefsSync {

    // =========================================================================
    // Models
    // =========================================================================

    // The user's favourites, channel, group, EPG and playback preferences, each with an empty default.
    @Serializable
    data class UserPrefsDto(
        val activeProfileId: String = "",
        val favorites: List<FavoriteDto> = emptyList(),
        val watchProgress: List<WatchProgressDto> = emptyList(),
        val channelPrefs: List<ChannelPrefDto> = emptyList(),
        val groupPrefs: List<GroupPrefDto> = emptyList(),
        val lockedGroups: List<LockedGroupDto> = emptyList(),
        val hiddenBouquets: List<HiddenBouquetDto> = emptyList(),
        // Every key defaults to an empty/absent value so a payload that omits
        // them still deserializes.
        val customGroups: List<CustomGroupDto> = emptyList(),
        val channelOverrides: List<ChannelOverrideDto> = emptyList(),
        val customM3uChannels: List<CustomM3uChannelDto> = emptyList(),
        val recentChannels: List<RecentChannelDto> = emptyList(),
        val smartZapHints: List<SmartZapDto> = emptyList(),
        val epgReminders: List<EpgReminderDto> = emptyList(),
        val epgFavoritePrograms: List<EpgFavoriteProgramDto> = emptyList(),
        val epgNotes: List<EpgNoteDto> = emptyList(),
        val epgKeywords: List<EpgKeywordDto> = emptyList(),
        val epgReminderTemplates: List<EpgReminderTemplateDto> = emptyList(),
        val subtitlePrefs: Map<String, String> = emptyMap(),
        val audioPrefs: Map<String, String> = emptyMap(),
        val nowPlaying: NowPlayingDto? = null,
        val kidsProfile: KidsProfileDto = KidsProfileDto(),
        val epgRefreshRequestedAt: Double? = null,
        // Parity settings carried as an opaque JSON string; "" when absent.
        val paritySettingsJson: String = "",
        val paritySettingsUpdatedAtMs: Long = 0,
    )

}
