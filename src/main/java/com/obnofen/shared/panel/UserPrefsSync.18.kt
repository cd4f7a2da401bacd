package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

object UserPrefsSync {

    /**
     * Every field has a default, so decoding a payload that lacks any of these keys gives empty
     * lists or maps, a null nowPlaying and a default kidsProfile instead of failing. Unless the
     * Json instance sets encodeDefaults, fields still at their default are left out when encoding.
     */
    @Serializable
    data class UserPrefsExtras(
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
    )
}
