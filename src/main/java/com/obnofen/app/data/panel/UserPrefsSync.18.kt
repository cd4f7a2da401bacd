package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

/**
 * Holds the serializable preferences payload. A field missing from the input decodes to an empty
 * list, map or string, to null, or to zero, so a payload without settings reads as
 * paritySettingsUpdatedAtMs 0. The settings travel as a single JSON string, so decoding this DTO
 * never parses their contents.
 */
class UserPrefsSync {
    /**
     * Bundles a user's saved preferences; every field has a default so partial
     * payloads still deserialize.
     */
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
        /** Settings als JSON-String. */
        val paritySettingsJson: String = "",
        /** Zeitstempel der Settings (epoch ms). */
        val paritySettingsUpdatedAtMs: Long = 0L,
    )

}
