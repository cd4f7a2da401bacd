package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

/**
 * Every UserPrefsDto property has a default, so kotlinx.serialization treats each one as optional
 * when decoding, and a payload missing a section decodes to an empty list, empty map, empty string
 * or zero. Only nowPlaying and epgRefreshRequestedAt can be null, and both default to null.
 */
object UserPrefsSync {

    /* ---------- DTOs -------------------------------------------------- */

    @Serializable
    data class UserPrefsDto(
        val activeProfileId: String = "",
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
        val epgFavoritePrograms: List<EpgFavoriteProgramDto> = emptyList(),
        val epgNotes: List<EpgNoteDto> = emptyList(),
        val epgKeywords: List<EpgKeywordDto> = emptyList(),
        val epgReminderTemplates: List<EpgReminderTemplateDto> = emptyList(),
        val subtitlePrefs: Map<String, String> = emptyMap(),
        val audioPrefs: Map<String, String> = emptyMap(),
        val nowPlaying: NowPlayingDto? = null,
        val kidsProfile: KidsProfileDto = KidsProfileDto(),
        val epgRefreshRequestedAt: Double? = null,
        val paritySettingsJson: String = "",
        val paritySettingsUpdatedAtMs: Long = 0L,
    )

}
