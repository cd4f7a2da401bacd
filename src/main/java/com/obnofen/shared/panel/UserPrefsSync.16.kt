package com.obnofen.shared.panel

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

object UserPrefsSync {

    // Every field is optional in the serialized form and falls back to its default when absent.
    @Serializable
    data class UserPrefsDto(
        val activeProfileId: String = "",
        val favorites: List<String> = emptyList(),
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

    /**
     * Unlike UserPrefsDto, no field has a default, so decoding throws when any key is missing.
     * nowPlaying must be present and non-null here, while UserPrefsDto allows null.
     * activeProfileId, favorites and the refresh and parity fields are absent.
     */
    @Serializable
    data class UserPrefsExtras(
        val watchProgress: List<WatchProgressDto>,
        val channelPrefs: List<ChannelPrefDto>,
        val groupPrefs: List<GroupPrefDto>,
        val lockedGroups: List<LockedGroupDto>,
        val hiddenBouquets: List<HiddenBouquetDto>,
        val customGroups: List<CustomGroupDto>,
        val channelOverrides: List<ChannelOverrideDto>,
        val customM3uChannels: List<CustomM3uChannelDto>,
        val recentChannels: List<RecentChannelDto>,
        val smartZapHints: List<SmartZapDto>,
        val epgReminders: List<EpgReminderDto>,
        val epgFavoritePrograms: List<EpgFavoriteProgramDto>,
        val epgNotes: List<EpgNoteDto>,
        val epgKeywords: List<EpgKeywordDto>,
        val epgReminderTemplates: List<EpgReminderTemplateDto>,
        val subtitlePrefs: Map<String, String>,
        val audioPrefs: Map<String, String>,
        val nowPlaying: NowPlayingDto,
        val kidsProfile: KidsProfileDto,
    ) {
        // Because unknown keys are ignored, a full UserPrefsDto object can be read as extras, and
        // its extra keys such as favorites are dropped. It still needs every key that Extras
        // requires.
        companion object {
            // Tolerates unknown keys and always writes default values.
            private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
        }
    }
}
