package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

/**
 * Holds the synced preferences snapshot. Every field of UserPrefsDto has a default, so
 * kotlinx.serialization can decode a payload that omits any key. Missing keys leave empty lists
 * and maps, an empty profile id, a default KidsProfileDto, a null nowPlaying, an empty
 * paritySettingsJson and a timestamp of 0.
 */
object UserPrefsSync {
    /**
     * Serializable snapshot of the user's synced preferences.
     */
    @Serializable
    class UserPrefsDto(
        /** Id of the currently active profile. */
        val activeProfileId: String = "",
        val favorites: List<String> = emptyList(),
        val watchProgress: List<String> = emptyList(),
        val channelPrefs: List<String> = emptyList(),
        val groupPrefs: List<String> = emptyList(),
        val lockedGroups: List<String> = emptyList(),
        val hiddenBouquets: List<String> = emptyList(),
        val customGroups: List<String> = emptyList(),
        val channelOverrides: List<String> = emptyList(),
        val customM3uChannels: List<String> = emptyList(),
        val recentChannels: List<String> = emptyList(),
        val smartZapHints: List<String> = emptyList(),
        val epgReminders: List<String> = emptyList(),
        val epgFavoritePrograms: List<String> = emptyList(),
        val epgNotes: List<String> = emptyList(),
        val epgKeywords: List<String> = emptyList(),
        val epgReminderTemplates: List<String> = emptyList(),
        val subtitlePrefs: Map<String, String> = emptyMap(),
        val audioPrefs: Map<String, String> = emptyMap(),
        val nowPlaying: NowPlayingDto? = null,
        val kidsProfile: KidsProfileDto = KidsProfileDto(),
        /** Force-EPG-refresh request marker; `null` when no refresh is requested. */
        val epgRefreshRequestedAt: Double? = null,
        /** Parity settings stored as one JSON string. */
        val paritySettingsJson: String = "",
        /** Time in millis of the last edit to [paritySettingsJson]. */
        val paritySettingsUpdatedAtMs: Long = 0L
    )
}
