package com.obnofen.app.data.panel

import com.obnofen.app.data.local.LocalStore
import com.obnofen.shared.settings.AppParitySettings

object UserPrefsSync {
    suspend fun applyLocal(store: LocalStore, prefs: UserPrefsDto) {
        // A blank id, or one with no matching local profile, is ignored and the current active
        // profile stays.
        prefs.activeProfileId
            .takeIf { it.isNotBlank() }
            ?.let { activeId ->
                if (store.listProfiles().any { it.id == activeId }) {
                    store.setActiveProfile(activeId)
                }
            }
        val favorites = prefs.favorites.map { dtoToFavorite(it) }
        // Entries the converter returns null for are dropped rather than failing the whole sync.
        val watchProgress = prefs.watchProgress.mapNotNull { dtoToWatchProgress(it) }
        val channelPrefs = prefs.channelPrefs.map { dtoToChannelPref(it) }
        val groupPrefs = prefs.groupPrefs.map { dtoToGroupPref(it) }
        val lockedGroups = prefs.lockedGroups.map { dtoToLockedGroup(it) }
        val hiddenBouquets = prefs.hiddenBouquets.map { dtoToHiddenBouquet(it) }
        val customGroups = prefs.customGroups.map { dtoToCustomGroup(it) }
        val channelOverrides = prefs.channelOverrides.map { dtoToChannelOverride(it) }
        val customM3uChannels = prefs.customM3uChannels.map { dtoToCustomM3uChannel(it) }
        val recentChannels = prefs.recentChannels.map { dtoToRecentChannel(it) }
        // Reads the active profile after the switch above, so hints are tied to the profile from
        // these prefs when it exists locally; moving the switch below this line would attach them
        // to the previous profile.
        val smartZapHints = prefs.smartZapHints.map { dtoToSmartZap(it, store.getActiveProfileId()) }
        val kidsAllowedGroups = prefs.kidsProfile.allowedGroups.map { dtoToKidsAllowedGroup(it) }
        store.applyUserPrefs(
            favorites = favorites,
            watchProgress = watchProgress,
            channelPrefs = channelPrefs,
            groupPrefs = groupPrefs,
            customGroups = customGroups,
            channelOverrides = channelOverrides,
            recentChannels = recentChannels,
            lockedGroups = lockedGroups,
            hiddenBouquets = hiddenBouquets,
            customM3uChannels = customM3uChannels,
            kidsAllowedGroups = kidsAllowedGroups,
            smartZapHints = smartZapHints,
        )
        store.setKidsModeEnabled(prefs.kidsProfile.enabled)

        val epgReminders = prefs.epgReminders.map { dtoToEpgReminder(it) }
        store.applyEpgReminders(epgReminders)
        val epgFavoritePrograms = prefs.epgFavoritePrograms.map { dtoToEpgFavoriteProgram(it) }
        store.applyEpgFavoritePrograms(epgFavoritePrograms)
        // Same as watch progress: entries converted to null are skipped.
        val epgNotes = prefs.epgNotes.mapNotNull { dtoToEpgNote(it) }
        store.applyEpgProgramNotes(epgNotes)
        val epgKeywordAlerts = prefs.epgKeywords.map { dtoToEpgKeyword(it) }
        store.applyEpgKeywordAlerts(epgKeywordAlerts)
        val epgTemplates = prefs.epgReminderTemplates.map { dtoToEpgReminderTemplate(it) }
        store.applyEpgReminderTemplates(epgTemplates)

        val subtitlePrefs = prefs.subtitlePrefs
        val audioPrefs = prefs.audioPrefs
        store.applyTrackPrefs(
            subtitlePrefs = subtitlePrefs,
            audioPrefs = audioPrefs,
            streamPrefix = "subtitle_pref_",
            audioPrefix = "audio_pref_",
        )
        // Parity settings are written only when the payload has JSON or a positive timestamp;
        // otherwise local settings are left untouched.
        if (prefs.paritySettingsJson.isNotBlank() || prefs.paritySettingsUpdatedAtMs > 0L) {
            store.setParitySettings(
                settings = AppParitySettings.decode(prefs.paritySettingsJson),
                updatedAtMs = prefs.paritySettingsUpdatedAtMs,
            )
        }
    }

}
