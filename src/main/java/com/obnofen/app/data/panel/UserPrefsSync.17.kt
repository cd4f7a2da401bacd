package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

/**
 * Holds the wire shape of synced preferences. Because every UserPrefsDto field has a default,
 * kotlinx.serialization can decode a payload that omits any key. A new field with a default
 * therefore keeps older payloads readable, while a renamed field no longer reads values stored
 * under its old key.
 */
object UserPrefsSync {

    /** Synced user preferences; every field falls back to an empty or neutral default. */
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
        val paritySettingsUpdatedAtMs: Long = 0L
    )

}
