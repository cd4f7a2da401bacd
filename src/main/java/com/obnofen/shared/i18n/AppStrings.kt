/*
 * Groups the display text for the shared screens into one object. Most labels are constructor
 * properties, supplied once when an instance is built and read-only after that. A second set lives
 * in the nested AppStringsExtra instance and is reached through getters declared in the class
 * body. Callers therefore see a single flat surface of names whether the text sits in the
 * constructor or in extra. Building an AppStrings needs every constructor label plus one extra
 * object; no defaults are declared, so nothing can be left out.
 */
package com.obnofen.shared.i18n

/** Stable UI copy for cross-platform screens. */
class AppStrings(
    val settingsTitle: String,
    val userAgent: String,
    val bufferParam: String,
    val fontScale: String,
    val uiTransparency: String,
    val themePreset: String,
    val selectionColor: String,
    val language: String,
    val tmdbApiKey: String,
    val settingsBackup: String,
    val backupExport: String,
    val backupImport: String,
    val backupPull: String,
    val backupPush: String,
    val updatesTitle: String,
    val checkUpdates: String,
    val versionLabel: String,
    val updateAvailable: String,
    val updateUpToDate: String,
    val openDownload: String,
    val vodTitle: String,
    val vodSearch: String,
    val vodNoPlaylist: String,
    val tmdbDetailsTitle: String,
    val tmdbNoKey: String,
    val tmdbNotFound: String,
    val tmdbEnrichment: String,
    val tmdbEnrichmentHint: String,
    val seriesTitle: String,
    val seriesSearch: String,
    val seriesSeason: String,
    val wizardAppName: String,
    val wizardStep: String,
    val wizardWelcome: String,
    val wizardSubtitle: String,
    val wizardChooseSource: String,
    val wizardPanelSync: String,
    val wizardPanelSyncHint: String,
    val wizardM3u: String,
    val wizardXtream: String,
    val wizardStalker: String,
    val wizardAddLocalPlaylist: String,
    val wizardPlaylistName: String,
    val wizardM3uUrl: String,
    val wizardServerUrl: String,
    val wizardUsername: String,
    val wizardPassword: String,
    val wizardMacAddress: String,
    val wizardEpgUrl: String,
    val wizardPanelTitle: String,
    val wizardPanelHint: String,
    val wizardPanelUrl: String,
    val wizardPanelToken: String,
    val wizardConnect: String,
    val wizardConnecting: String,
    val wizardDemoCta: String,
    val wizardDemoHint: String,
    val back: String,
    val next: String,
    val playlistOrganizerTitle: String,
    val playlistOrganizerShowHidden: String,
    val playlistOrganizerExportM3u: String,
    val playlistOrganizerHide: String,
    val done: String,
    val organizerCancel: String,
    val playlistOrganizerDragHandle: String,
    val playlistOrganizerFindReplace: String,
    val playlistOrganizerFind: String,
    val playlistOrganizerReplace: String,
    val playlistOrganizerScopeName: String,
    val playlistOrganizerScopeGroup: String,
    val playlistOrganizerScopeUrl: String,
    val playlistOrganizerApply: String,
    val playlistOrganizerCheckLinks: String,
    val playlistOrganizerCustomGroups: String,
    val playlistOrganizerCreateGroup: String,
    val playlistOrganizerGroupName: String,
    val playlistOrganizerAddToGroup: String,
    val playlistOrganizerRemoveFromGroup: String,
    val playlistOrganizerDeleteGroup: String,
    val playlistOrganizerChannelGroups: String,
    val playlistOrganizerHideGroup: String,
    val playlistOrganizerMoveGroupUp: String,
    val playlistOrganizerMoveGroupDown: String,
    val playlistManagerEdit: String,
    val playlistManagerEpgUrl: String,
    val playlistManagerTypeLabel: String,
    val epgNextChannel: String,
    val epgNow: String,
    val epgNext: String,
    val epgEndsInMinutes: String,
    val epgChannelFallback: String,
    val wizardReviewTitle: String,
    val wizardReviewSubtitle: String,
    val wizardReviewContinue: String,
    val profileHubTitle: String,
    val profileHubAdd: String,
    val profileHubDelete: String,
    val profileHubSwitch: String,
    val timeshiftUnavailable: String,
    val returnToLive: String,
    val seekBackward: String,
    val seekForward: String,
    val multiviewTitle: String,
    val multiviewExit: String,
    val multiviewTwoPaneNote: String,
    val multiviewSwap: String,
    val multiviewSetPrimary: String,
    val multiviewCycleAudio: String,
    val multiviewPickPrimary: String,
    val multiviewPickPane: String,
    val multiviewClearPane: String,
    val multiviewChangePane: String,
    val mergeTitle: String,
    val mergeWizardSubtitle: String,
    val mergeOpenScreen: String,
    val mergeClear: String,
    val playlistDiffTitle: String,
    val playlistDiffNew: String,
    val playlistDiffRemoved: String,
    val playlistDiffUnchanged: String,
    val playlistDiffAddToB: String,
    val playlistDiffAddToA: String,
    val playlistDiffSyncBoth: String,
    val syncAutoAddedMerged: String,
    val syncBothWaysSummary: String,
    val settingsPlaylistAutoSync: String,
    val autoSyncPresetOff: String,
    val autoSyncPresetDays: String,
    val settingsSyncHistory: String,
    val syncHistoryEmpty: String,
    val syncHistoryEntrySummary: String,
    val settingsDialogGeneral: String,
    val exitConfirm: String,
    val udpProxySection: String,
    val playbackSection: String,
    val audioDecoder: String,
    val videoDecoder: String,
    val seekStepSeconds: String,
    val timeshiftBarMinutes: String,
    val audioOffsetMs: String,
    val externalPlayer: String,
    val audioPassthrough: String,
    val displaySection: String,
    val vodDisplaySection: String,
    val guideSection: String,
    val epgLinesPerChannel: String,
    val epgDaysInPast: String,
    val epgUpdateIntervalHours: String,
    val showChannelName: String,
    val showChannelNumber: String,
    val twoLineChannelName: String,
    val minimalistCatchupIcon: String,
    val epgDismissIfChannelChanged: String,
    val epgStoreDescription: String,
    val epgUpdateOnStart: String,
    val epgUpdateOnPlaylistChange: String,
    val guidePreview: String,
    val guidePreviewAutoplay: String,
    val zapScreenHide: String,
    val showDateTime: String,
    val panelTimeoutSeconds: String,
    val recentChannelsLimit: String,
    val recordingSection: String,
    val recordingsFolder: String,
    val downloadsFolder: String,
    val recordingPreRollMinutes: String,
    val recordingPostRollMinutes: String,
    val reminderLeadMinutes: String,
    val reminderDialogTimeoutSeconds: String,
    val reminderWakePC: String,
    val parentalSection: String,
    val parentalPinSettings: String,
    val parentalPinPlaylists: String,
    val parentalPinEpg: String,
    val parentalPinChannelOptions: String,
    val parentalPinGroupOptions: String,
    val parentalPinRecording: String,
    val pinTimeoutSeconds: String,
    val searchSection: String,
    val searchHistory: String,
    val searchFavoritesFirst: String,
    val voiceSearchEnabled: String,
    val streamHealthSection: String,
    val streamProbe: String,
    val streamProbePlaylist: String,
    val streamAutoFailover: String,
    val failoverSettingsSection: String,
    val failoverEnabled: String,
    val failoverDaoStats: String,
    val failoverSuggest: String,
    val failoverManager: String,
    val failoverManagerTitle: String,
    val failoverGroups: String,
    val failoverEmptyDao: String,
    val failoverMembers: String,
    val failoverRenameGroup: String,
    val failoverDeleteGroup: String,
    val failoverAlternates: String,
    val failoverEmptyAlternates: String,
    val failoverDeleteAlternate: String,
    val failoverRemoveMember: String,
    val failoverAddChannel: String,
    val channelOverridesSection: String,
    val channelOverridesEmpty: String,
    val channelOverrideRevert: String,
    val channelOverrideRevertAll: String,
    val channelOverrideEpgHint: String,
    val crossPlaylistDedupeDetect: String,
    val streamProbeFoundAlternates: String,
    val streamProbeAddAlternates: String,
    val streamProbeDismiss: String,
    val failoverExportJson: String,
    val failoverImportJson: String,
    val failoverImportDialogTitle: String,
    val failoverImportHint: String,
    val failoverImportPreview: String,
    val failoverImportPreviewSummary: String,
    val failoverImportApply: String,
    val failoverSortByHealth: String,
    val failoverSortAllByHealth: String,
    val failoverImportReplaceExisting: String,
    val failoverImportReplaceWarning: String,
    val failoverSuggestAddPrompt: String,
    val failoverSuggestAddConfirm: String,
    val failoverSuggestDismiss: String,
    val profileSyncConflictFailover: String,
    val profileSyncUseCloud: String,
    val profileSyncUseLocal: String,
    val profileSyncDismiss: String,
    val networkBackupPathLabel: String,
    val backupAutoExport: String,
    val backupExportNow: String,
    val profilePinLabel: String,
    val extra: AppStringsExtra,
) {
    // Each getter from here to the end of the class has no backing field. It reads the named
    // property of extra on every access, so its type is whatever that extra property declares and
    // AppStrings keeps no copy of the value. The public name often differs from the name in extra:
    // profilePinPrompt reads extra.profilePinEnter, so callers use the left name while the text
    // lives under the right one. Renaming a property in extra means editing the matching line
    // here.
    val profilePinPrompt get() = extra.profilePinEnter
    val profilePinWrong get() = extra.profilePinWrong
    val profilePinSet get() = extra.profilePinSet
    val profilePinClear get() = extra.profilePinClear
    // Seven of these multiview preset getters read extra properties whose names end in Hint, for
    // example multiviewSavePreset reads extra.multiviewSavePresetHint. multiviewPresetNameLabel
    // keeps the same name on both sides, and multiviewPresetCopyName reads
    // extra.multiviewPresetCopySuffix.
    val multiviewSavePreset get() = extra.multiviewSavePresetHint
    val multiviewLoadPreset get() = extra.multiviewLoadPresetHint
    val multiviewDeletePreset get() = extra.multiviewDeletePresetHint
    val multiviewRenamePreset get() = extra.multiviewRenamePresetHint
    val multiviewDuplicatePreset get() = extra.multiviewDuplicatePresetHint
    val multiviewSetDefaultPreset get() = extra.multiviewSetDefaultPresetHint
    val multiviewClearDefaultPreset get() = extra.multiviewClearDefaultPresetHint
    val multiviewPresetNameLabel get() = extra.multiviewPresetNameLabel
    val multiviewPresetCopyName get() = extra.multiviewPresetCopySuffix
    // cancel and save pass through with the same name on both sides. They exist only in extra, so
    // no constructor argument supplies them.
    val cancel get() = extra.cancel
    val save get() = extra.save
    // The demo getters rename both targets: demoModeActive reads extra.demoBanner and exitDemoMode
    // reads extra.demoExit.
    val demoModeActive get() = extra.demoBanner
    val exitDemoMode get() = extra.demoExit
    // All four update getters read extra properties that start with update. For example,
    // installUpdate returns extra.updateDownloadInstall and desktopUpdateChannel returns
    // extra.updateUseAutoUpdater.
    val installUpdate get() = extra.updateDownloadInstall
    val openInBrowser get() = extra.updateOpenInBrowser
    val desktopUpdateChannel get() = extra.updateUseAutoUpdater
    val desktopUpdateSilentInstall get() = extra.updateSilentMsiInstall
    // The panel alternate offer, accept and dismiss getters map to extra properties with the
    // panelBackupAlternate prefix, ending in Title, Use and Dismiss.
    val panelAlternateOffer get() = extra.panelBackupAlternateTitle
    val panelAlternateAccept get() = extra.panelBackupAlternateUse
    val panelAlternateDismiss get() = extra.panelBackupAlternateDismiss
    // Of these eight keyword getters, only epgKeywordAdd and epgKeywordDismiss keep the extra
    // name. The other six rename it: epgKeywordRemove reads extra.epgKeywordDelete and
    // epgKeywordMatchBanner reads extra.epgKeywordMatchToast.
    val epgKeywordAlertsSection get() = extra.epgKeywordsSection
    val epgKeywordAlertsHint get() = extra.epgKeywordsHint
    val epgKeywordAddLabel get() = extra.epgKeywordInput
    val epgKeywordAdd get() = extra.epgKeywordAdd
    val epgKeywordAlertsEmpty get() = extra.epgKeywordEmpty
    val epgKeywordRemove get() = extra.epgKeywordDelete
    val epgKeywordMatchBanner get() = extra.epgKeywordMatchToast
    val epgKeywordDismiss get() = extra.epgKeywordDismiss
    // The reminder template getters read extra properties with the epgTemplate prefix, often under
    // different wording. For example, epgReminderTemplatePresetFilmy reads
    // extra.epgTemplatePresetMovie and epgReminderBatchAdded reads extra.epgTemplateApplied.
    val epgReminderTemplatesSection get() = extra.epgTemplatesTitle
    val epgReminderTemplatesAutoApply get() = extra.epgTemplateAutoOnRefresh
    val epgReminderTemplatesAutoApplyHint get() = extra.epgTemplateAutoOnRefreshHint
    val epgReminderTemplatePresetsTitle get() = extra.epgTemplatePresets
    val epgReminderTemplatePresetSport get() = extra.epgTemplatePresetSport
    val epgReminderTemplatePresetNews get() = extra.epgTemplatePresetNews
    val epgReminderTemplatePresetFilmy get() = extra.epgTemplatePresetMovie
    val epgReminderTemplateCustomPresetsTitle get() = extra.epgTemplateCustoms
    val epgReminderTemplateAdd get() = extra.epgTemplateAdd
    val epgReminderTemplatesApply get() = extra.epgTemplateApplyNow
    val epgReminderTemplatesEmpty get() = extra.epgTemplateEmpty
    val epgReminderTemplateAutoApplyShort get() = extra.epgTemplateAuto
    val epgReminderTemplateRemove get() = extra.epgTemplateDelete
    val epgReminderTemplateSaveAsPreset get() = extra.epgTemplateSavePresetHint
    val epgReminderTemplateRemovePreset get() = extra.epgTemplateDeletePresetHint
    val epgReminderTemplateNameLabel get() = extra.epgTemplateNameLabel
    val epgReminderTemplatePatternLabel get() = extra.epgTemplatePatternLabel
    val epgReminderBatchAdded get() = extra.epgTemplateApplied
    // These four reminder getters read extra properties with the recordings prefix, for example
    // epgRemindAllDay returns extra.recordingsQuickRecordToday. Changing those recordings texts in
    // extra also changes what these reminder names return.
    val epgRemindAllDay get() = extra.recordingsQuickRecordToday
    val epgRemindAllDayAllChannels get() = extra.recordingsQuickRecordEverywhereToday
    val epgUpcomingRemindersSection get() = extra.recordingsUpcomingReminders
    val epgUpcomingRemindersEmpty get() = extra.recordingsUpcomingRemindersEmpty
    // vodCollectionsBack reads extra.back, which is a separate property from the constructor
    // property back declared above. The two come from different sources, so they can hold
    // different text.
    val vodCollectionsBack get() = extra.back
    // The eight parental getters all read extra properties with the pin prefix. For example,
    // parentalBlockRequiresPin returns extra.pinNotSet, and parentalPinStatusSet and
    // parentalPinStatusUnset return extra.pinSet and extra.pinUnset.
    val parentalPinTitle get() = extra.pinUnlockTitle
    val parentalPinPromptUnlock get() = extra.pinUnlockHint
    val parentalBlockEnabled get() = extra.pinBlockAdult
    val parentalBlockRequiresPin get() = extra.pinNotSet
    val parentalPinStatusSet get() = extra.pinSet
    val parentalPinStatusUnset get() = extra.pinUnset
    val parentalPinNew get() = extra.pinNew
    val parentalPinConfirm get() = extra.pinConfirm
    // The playlist sync notification label and its hint read the settingsSyncNotifyAfterSync pair
    // in extra, with the hint ending in Hint.
    val playlistSyncNotify get() = extra.settingsSyncNotifyAfterSync
    val playlistSyncNotifyHint get() = extra.settingsSyncNotifyAfterSyncHint
    // prefsSync and prefsSyncHint follow the same pairing, reading extra.settingsSyncPrefs and
    // extra.settingsSyncPrefsHint.
    val prefsSync get() = extra.settingsSyncPrefs
    val prefsSyncHint get() = extra.settingsSyncPrefsHint
    // The fourteen backupImportPreview getters each read one extra property with the backup
    // prefix. The remaining part of each name differs, for example backupImportPreviewBody reads
    // extra.backupPreviewSummary and backupImportPreviewEpgOverrides reads
    // extra.backupEpgMappings.
    val backupImportPreviewTitle get() = extra.backupPreviewTitle
    val backupImportPreviewBody get() = extra.backupPreviewSummary
    val backupImportPreviewYes get() = extra.backupPreviewYes
    val backupImportPreviewNo get() = extra.backupPreviewNo
    // From here to backupImportPreviewEpgOverrides, each getter reads one extra property per item
    // named in the preview. For example, backupImportPreviewDvrRecordings reads extra.backupDvr
    // and backupImportPreviewHealth reads extra.backupChannelHealthIncluded.
    val backupImportPreviewMultiview get() = extra.backupMultiviewPresets
    val backupImportPreviewHealth get() = extra.backupChannelHealthIncluded
    val backupImportPreviewDiffSync get() = extra.backupPlaylistAutoSync
    val backupImportPreviewChannelCache get() = extra.backupChannelCache
    val backupImportPreviewTmdbCache get() = extra.backupTmdbCache
    val backupImportPreviewDvrRecordings get() = extra.backupDvr
    val backupImportPreviewScheduledRecordings get() = extra.backupScheduledRecordings
    val backupImportPreviewSeriesLinkRules get() = extra.backupSeriesLinks
    val backupImportPreviewMergedPlaylists get() = extra.backupMergedPlaylists
    val backupImportPreviewEpgOverrides get() = extra.backupEpgMappings
    // backupImportMerge and backupImportReplace keep the same name on both sides, unlike the
    // preview getters above them.
    val backupImportMerge get() = extra.backupImportMerge
    val backupImportReplace get() = extra.backupImportReplace
    // The six Xtream connection limit getters read extra properties with the xtreamConnection
    // prefix. The Warn banner reads extra.xtreamConnectionWarnTitle, the Crit banner reads
    // extra.xtreamConnectionBlockTitle, and the Warn toast reads extra.xtreamConnectionWarnBanner,
    // so the banner and toast suffixes do not match their public names.
    val xtreamConnectionLimitBannerWarn get() = extra.xtreamConnectionWarnTitle
    val xtreamConnectionLimitBannerCrit get() = extra.xtreamConnectionBlockTitle
    val xtreamConnectionLimitToastWarn get() = extra.xtreamConnectionWarnBanner
    // The confirm title and body read extra.xtreamConnectionDialogTitle and
    // extra.xtreamConnectionDialogBody.
    val xtreamConnectionLimitConfirmTitle get() = extra.xtreamConnectionDialogTitle
    val xtreamConnectionLimitConfirmBody get() = extra.xtreamConnectionDialogBody
    // xtreamConnectionLimitConfirmPlay reads extra.xtreamConnectionPlayAnyway and is the last
    // forwarding getter. Any new text added to extra needs its own line here before callers can
    // reach it through AppStrings.
    val xtreamConnectionLimitConfirmPlay get() = extra.xtreamConnectionPlayAnyway
}
