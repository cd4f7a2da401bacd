package com.obnofen.app.data.panel

import com.obnofen.app.data.local.LocalStore
import com.obnofen.shared.settings.AppParitySettings

/**
 * Holds no state, so every call reads the store again and nothing is cached between syncs.
 */
class UserPrefsSync {

    /**
     * Read all user preferences from LocalStore and convert to DTOs.
     */
    suspend fun collectLocal(store: LocalStore): UserPrefsDto {
        // Read first so the returned DTO is tagged with this profile id. Smart zap hints below
        // query the active profile again rather than reusing this value.
        val profileId = store.getActiveProfileId()

        // Favorites
        val favorites = store.getAllFavorites().map { favoriteToDto(it) }

        // Watch progress
        val watchProgress = store.getAllWatchProgress().map { watchProgressToDto(it) }

        // Channel preferences
        val channelPrefs = store.getAllChannelPrefs().map { channelPrefToDto(it) }

        // Group preferences
        val groupPrefs = store.getAllGroupPrefs().map { groupPrefToDto(it) }

        // Locked groups
        val lockedGroups = store.getAllLockedGroups().map { lockedGroupToDto(it) }

        // Hidden bouquets
        val hiddenBouquets = store.getAllHiddenBouquets().map { hiddenBouquetToDto(it) }

        // Custom groups
        val customGroups = store.getAllCustomGroups().map { customGroupToDto(it) }

        // Channel overrides
        val channelOverrides = store.getAllChannelOverrides().map { channelOverrideToDto(it) }

        // Custom M3U channels
        val customM3uChannels = store.getAllCustomM3uChannels().map { customM3uChannelToDto(it) }

        // Recent channels
        val recentChannels = store.getAllRecentChannels().map { recentChannelToDto(it) }

        // Smart zap hints (for the profile active at this point)
        val smartZapHints = store.getSmartZapHints(store.getActiveProfileId()).map { smartZapToDto(it) }

        // EPG reminders
        val epgReminders = store.getEpgReminders().map { epgReminderToDto(it) }

        // EPG favorite programs
        val epgFavoritePrograms = store.getEpgFavoritePrograms().map { epgFavoriteProgramToDto(it) }

        // EPG program notes
        val epgProgramNotes = store.getEpgProgramNotes().map { epgNoteToDto(it) }

        // EPG keyword alerts
        val epgKeywordAlerts = store.getEpgKeywordAlerts().map { epgKeywordToDto(it) }

        // EPG reminder templates
        val epgReminderTemplates = store.getEpgReminderTemplates().map { epgReminderTemplateToDto(it) }

        // Subtitle/audio preferences
        val subtitlePrefs = store.getSettingsWithPrefix("subtitle_pref_")
        // Subtitle and audio prefs are selected by key prefix and passed on as returned, with no
        // DTO conversion.
        val audioPrefs = store.getSettingsWithPrefix("audio_pref_")

        // Kids profile
        val kidsEnabled = store.isKidsModeEnabled()
        // Allowed groups are collected even when kids mode is disabled, so the list survives
        // toggling it off.
        val kidsGroups = store.getAllKidsAllowedGroups().map { kidsAllowedGroupToDto(it) }
        val kidsProfile = KidsProfileDto(
            enabled = kidsEnabled,
            allowedGroups = kidsGroups,
        )

        // Every list is mapped one-to-one with no filtering, so an empty table gives an empty
        // list. Parity settings are encoded here, and their update time is sent as a separate
        // field.
        return UserPrefsDto(
            profileId = profileId,
            favorites = favorites,
            watchProgress = watchProgress,
            channelPrefs = channelPrefs,
            groupPrefs = groupPrefs,
            lockedGroups = lockedGroups,
            hiddenBouquets = hiddenBouquets,
            customGroups = customGroups,
            channelOverrides = channelOverrides,
            customM3uChannels = customM3uChannels,
            recentChannels = recentChannels,
            smartZapHints = smartZapHints,
            epgReminders = epgReminders,
            epgFavoritePrograms = epgFavoritePrograms,
            epgProgramNotes = epgProgramNotes,
            epgKeywordAlerts = epgKeywordAlerts,
            epgReminderTemplates = epgReminderTemplates,
            subtitlePrefs = subtitlePrefs,
            audioPrefs = audioPrefs,
            kidsProfile = kidsProfile,
            paritySettings = AppParitySettings.encode(store.getParitySettings()),
            paritySettingsUpdatedAtMs = store.getParitySettingsUpdatedAtMs(),
        )
    }
}
