package com.obnofen.shared.i18n

/** Stable UI copy for cross-platform screens. */
class AppStrings(
    val settingsTitle: String,
    val userAgent: String,
    val buffer: String,
    val fontScale: String,
    val uiTransparency: String,
    val backgroundTheme: String,
    val selectionAccent: String,
    val language: String,
    val tmdbApiKey: String,
    val backupSection: String,
    val exportBackup: String,
    val importBackup: String,
    val syncBackupFromPanel: String,
    val restoreBackupToPanel: String,
    val updateSection: String,
    val checkForUpdates: String,
    val aboutVersion: String,
    val updateAvailable: String,
    val upToDate: String,
    val openDownload: String,
    val vodTitle: String,
    val vodSearch: String,
    val vodEmpty: String,
    val tmdbEnrich: String,
    val tmdbNoKey: String,
    val tmdbNotFound: String,
    val tmdbEnrichmentEnabled: String,
    val tmdbEnrichmentHint: String,
    val seriesTitle: String,
    val seriesSearch: String,
    val seriesSeason: String,
    val desktopTitle: String,
    val setupStepLabel: String,
    val setupWelcomeTitle: String,
    val setupWelcomeBody: String,
    val setupSourceTitle: String,
    val setupSourcePanel: String,
    val setupSourceDemo: String,
    val setupSourceM3u: String,
    val setupSourceXtream: String,
    val setupSourceStalker: String,
    val setupLocalTitle: String,
    val setupLocalName: String,
    val setupLocalUrl: String,
    val setupLocalServer: String,
    val setupLocalUsername: String,
    val setupLocalPassword: String,
    val setupLocalMac: String,
    val setupLocalEpgUrl: String,
    val setupPanelTitle: String,
    val setupPanelBody: String,
    val setupPanelUrl: String,
    val setupPanelToken: String,
    val setupConnect: String,
    val setupConnecting: String,
    val setupDemo: String,
    val setupDemoBody: String,
    val setupBack: String,
    val setupNext: String,
    val organizerTitle: String,
    val organizerShowHidden: String,
    val organizerExportM3u: String,
    val organizerHide: String,
    val organizerDone: String,
    val organizerCancel: String,
    val organizerDragHint: String,
    val organizerFindReplaceTitle: String,
    val organizerFindLabel: String,
    val organizerReplaceLabel: String,
    val organizerReplaceName: String,
    val organizerReplaceGroup: String,
    val organizerReplaceUrl: String,
    val organizerApplyFindReplace: String,
    val organizerCheckLinks: String,
    val organizerCustomGroupsTitle: String,
    val organizerCreateGroup: String,
    val organizerGroupNameLabel: String,
    val organizerAddToGroup: String,
    val organizerRemoveFromGroup: String,
    val organizerDeleteGroup: String,
    val organizerGroupsTitle: String,
    val organizerHideGroup: String,
    val organizerMoveGroupUp: String,
    val organizerMoveGroupDown: String,
    val playlistEditorTitle: String,
    val playlistEditorEpgOptional: String,
    val playlistEditorTypeLabel: String,
    val epgNextOnChannel: String,
    val epgMiniBarNow: String,
    val epgMiniBarNext: String,
    val epgTimeRemaining: String,
    val channelNumberLabel: String,
    val profilePickerTitle: String,
    val profilePickerHint: String,
    val profilePickerContinue: String,
    val profilesSectionTitle: String,
    val profileCreate: String,
    val profileDelete: String,
    val profileSwitch: String,
    val timeshiftUnavailable: String,
    val timeshiftReturnLive: String,
    val timeshiftRewind: String,
    val timeshiftForward: String,
    val multiviewTitle: String,
    val multiviewExit: String,
    val multiviewEnter: String,
    val multiviewSwap: String,
    val multiviewPromotePane: String,
    val multiviewCycleAudio: String,
    val multiviewAddPane: String,
    val multiviewPickChannelTitle: String,
    val multiviewClearPane: String,
    val multiviewChangePane: String,
    val mergedMode: String,
    val mergePlaylists: String,
    val openMergedView: String,
    val clearMerge: String,
    val comparePlaylists: String,
    val playlistDiffAdded: String,
    val playlistDiffRemoved: String,
    val playlistDiffUnchanged: String,
    val playlistDiffAddNewChannels: String,
    val playlistDiffAddMissingToA: String,
    val playlistDiffSyncBoth: String,
    val playlistDiffChannelsAdded: String,
    val playlistDiffSyncedBoth: String,
    val playlistDiffAutoSync: String,
    val playlistDiffAutoSyncOff: String,
    val playlistDiffAutoSyncEvery: String,
    val playlistDiffSyncHistory: String,
    val playlistDiffSyncHistoryEmpty: String,
    val playlistDiffSyncLogCounts: String,
    val generalSection: String,
    val confirmExit: String,
    val udpProxy: String,
    val playbackSection: String,
    val audioDecoder: String,
    val videoDecoder: String,
    val skipStepSecondsLabel: String,
    val skipBarMinutesLabel: String,
    val audioOffsetMs: String,
    val externalPlayerMode: String,
    val audioPassthrough: String,
    val afrLive: String,
    val afrVod: String,
    val guideSection: String,
    val guideRowCount: String,
    val epgPastDays: String,
    val epgUpdateInterval: String,
    val showChannelNames: String,
    val showChannelNumbers: String,
    val twoLineNames: String,
    val catchupIcon: String,
    val stayOnGuide: String,
    val storeEpgDescriptions: String,
    val epgUpdateOnStart: String,
    val epgUpdateOnPlaylistChange: String,
    val previewEnabled: String,
    val autoplayPreview: String,
    val blackScreenOnSwitch: String,
    val overlayClock: String,
    val panelsTimeout: String,
    val recentChannels: String,
    val dvrSection: String,
    val recordingFolder: String,
    val downloadFolder: String,
    val recordPaddingBefore: String,
    val recordPaddingAfter: String,
    val remindBefore: String,
    val reminderTimeout: String,
    val reminderWake: String,
    val parentalSection: String,
    val pinSettings: String,
    val pinPlaylists: String,
    val pinEpg: String,
    val pinChannelOptions: String,
    val pinGroupOptions: String,
    val pinRecord: String,
    val pinSessionTimeout: String,
    val searchSection: String,
    val searchShowHistory: String,
    val searchFavoritesFirst: String,
    val preferVoiceSearch: String,
    val streamHealthSection: String,
    val probeChannel: String,
    val probePlaylist: String,
    val autoFailover: String,
    val streamFailoverEnabled: String,
    val streamFailoverHint: String,
    val streamFailoverStats: String,
    val streamFailoverSuggest: String,
    val streamFailoverManage: String,
    val streamFailoverManagerTitle: String,
    val streamFailoverGroupsSection: String,
    val streamFailoverNoGroups: String,
    val streamFailoverGroupMembers: String,
    val streamFailoverRenameGroup: String,
    val streamFailoverRemoveGroup: String,
    val streamFailoverAlternatesSection: String,
    val streamFailoverNoAlternates: String,
    val streamFailoverRemoveAlternate: String,
    val streamFailoverRemoveMember: String,
    val streamFailoverAddSelectedMember: String,
    val channelOverridesTitle: String,
    val channelOverridesEmpty: String,
    val channelOverridesRevert: String,
    val channelOverridesRevertAll: String,
    val channelOverridesEpg: String,
    val streamFailoverSuggestAll: String,
    val healthAlternatesPending: String,
    val healthAlternatesApply: String,
    val healthAlternatesDismiss: String,
    val streamFailoverExport: String,
    val streamFailoverImport: String,
    val streamFailoverImportTitle: String,
    val streamFailoverImportPasteHint: String,
    val streamFailoverImportPreview: String,
    val streamFailoverImportPreviewStats: String,
    val streamFailoverImportApply: String,
    val streamFailoverSortByHealth: String,
    val streamFailoverSortAllByHealth: String,
    val streamFailoverImportReplace: String,
    val streamFailoverImportPreviewStatsReplace: String,
    val healthGroupMembersPending: String,
    val healthGroupMembersApply: String,
    val healthGroupMembersDismiss: String,
    val failoverSyncConflict: String,
    val failoverSyncUseRemote: String,
    val failoverSyncKeepLocal: String,
    val failoverSyncDismiss: String,
    val backupNetworkPath: String,
    val backupAutoExport: String,
    val exportToNetworkPath: String,
    val profilePinTitle: String,
    val extra: AppStringsExtra,
) {
    // Each property from here on is a getter, not a stored field. Every read goes to the member of
    // extra with the same name, so the value seen here is always whatever extra holds at that
    // moment. The type is inferred from extra, so changing a type there changes it here too, with
    // no edit in this class.
    val profilePinPrompt get() = extra.profilePinPrompt
    val profilePinWrong get() = extra.profilePinWrong
    // profilePinTitle is a stored constructor parameter, while profilePinPrompt and the entries
    // around it come from extra. Callers read both kinds the same way, so they need not know where
    // a string lives.
    val profilePinSet get() = extra.profilePinSet
    val profilePinClear get() = extra.profilePinClear
    // The names here must match extra exactly, or this file stops compiling. A rename in extra has
    // to be repeated here, and again in every caller that reads the string through AppStrings.
    val multiviewSavePreset get() = extra.multiviewSavePreset
    val multiviewLoadPreset get() = extra.multiviewLoadPreset
    val multiviewDeletePreset get() = extra.multiviewDeletePreset
    val multiviewRenamePreset get() = extra.multiviewRenamePreset
    val multiviewDuplicatePreset get() = extra.multiviewDuplicatePreset
    val multiviewSetDefaultPreset get() = extra.multiviewSetDefaultPreset
    val multiviewClearDefaultPreset get() = extra.multiviewClearDefaultPreset
    val multiviewPresetNameLabel get() = extra.multiviewPresetNameLabel
    val multiviewPresetCopyName get() = extra.multiviewPresetCopyName
    // cancel and save have no screen prefix, so any screen can share them. Renaming either one
    // breaks callers across all screens, not just one.
    val cancel get() = extra.cancel
    val save get() = extra.save
    val demoModeActive get() = extra.demoModeActive
    val exitDemoMode get() = extra.exitDemoMode
    // When extra gains a string, it needs a forwarder here only if screens read it through
    // AppStrings. Reading it through extra directly also works, but that leaves two ways to reach
    // the same text.
    val installUpdate get() = extra.installUpdate
    val openInBrowser get() = extra.openInBrowser
    val desktopUpdateChannel get() = extra.desktopUpdateChannel
    val desktopUpdateSilentInstall get() = extra.desktopUpdateSilentInstall
    val panelAlternateOffer get() = extra.panelAlternateOffer
    val panelAlternateAccept get() = extra.panelAlternateAccept
    val panelAlternateDismiss get() = extra.panelAlternateDismiss
    val epgKeywordAlertsSection get() = extra.epgKeywordAlertsSection
    val epgKeywordAlertsHint get() = extra.epgKeywordAlertsHint
    val epgKeywordAddLabel get() = extra.epgKeywordAddLabel
    val epgKeywordAdd get() = extra.epgKeywordAdd
    val epgKeywordAlertsEmpty get() = extra.epgKeywordAlertsEmpty
    val epgKeywordRemove get() = extra.epgKeywordRemove
    val epgKeywordMatchBanner get() = extra.epgKeywordMatchBanner
    val epgKeywordDismiss get() = extra.epgKeywordDismiss
    // The reminder template entries keep the order and naming of the extra members they forward.
    // Keeping the groups together makes a missing forwarder easier to spot.
    val epgReminderTemplatesSection get() = extra.epgReminderTemplatesSection
    val epgReminderTemplatesAutoApply get() = extra.epgReminderTemplatesAutoApply
    val epgReminderTemplatesAutoApplyHint get() = extra.epgReminderTemplatesAutoApplyHint
    val epgReminderTemplatePresetsTitle get() = extra.epgReminderTemplatePresetsTitle
    val epgReminderTemplatePresetSport get() = extra.epgReminderTemplatePresetSport
    val epgReminderTemplatePresetNews get() = extra.epgReminderTemplatePresetNews
    val epgReminderTemplatePresetFilmy get() = extra.epgReminderTemplatePresetFilmy
    val epgReminderTemplateCustomPresetsTitle get() = extra.epgReminderTemplateCustomPresetsTitle
    val epgReminderTemplateAdd get() = extra.epgReminderTemplateAdd
    val epgReminderTemplatesApply get() = extra.epgReminderTemplatesApply
    val epgReminderTemplatesEmpty get() = extra.epgReminderTemplatesEmpty
    val epgReminderTemplateAutoApplyShort get() = extra.epgReminderTemplateAutoApplyShort
    val epgReminderTemplateRemove get() = extra.epgReminderTemplateRemove
    val epgReminderTemplateSaveAsPreset get() = extra.epgReminderTemplateSaveAsPreset
    val epgReminderTemplateRemovePreset get() = extra.epgReminderTemplateRemovePreset
    val epgReminderTemplateNameLabel get() = extra.epgReminderTemplateNameLabel
    val epgReminderTemplatePatternLabel get() = extra.epgReminderTemplatePatternLabel
    val epgReminderBatchAdded get() = extra.epgReminderBatchAdded
    val epgRemindAllDay get() = extra.epgRemindAllDay
    val epgRemindAllDayAllChannels get() = extra.epgRemindAllDayAllChannels
    val epgUpcomingRemindersSection get() = extra.epgUpcomingRemindersSection
    val epgUpcomingRemindersEmpty get() = extra.epgUpcomingRemindersEmpty
    val vodCollectionsBack get() = extra.vodCollectionsBack
    // These parental PIN entries are separate members from the profile PIN entries above. Changing
    // the text of one group has no effect on the other.
    val parentalPinTitle get() = extra.parentalPinTitle
    val parentalPinPromptUnlock get() = extra.parentalPinPromptUnlock
    val parentalBlockEnabled get() = extra.parentalBlockEnabled
    val parentalBlockRequiresPin get() = extra.parentalBlockRequiresPin
    val parentalPinStatusSet get() = extra.parentalPinStatusSet
    val parentalPinStatusUnset get() = extra.parentalPinStatusUnset
    val parentalPinNew get() = extra.parentalPinNew
    val parentalPinConfirm get() = extra.parentalPinConfirm
    val playlistSyncNotify get() = extra.playlistSyncNotify
    val playlistSyncNotifyHint get() = extra.playlistSyncNotifyHint
    val prefsSync get() = extra.prefsSync
    val prefsSyncHint get() = extra.prefsSyncHint
    // The backupImportPreview labels form one group. When extra gains another entry with that
    // prefix, its forwarder belongs in this block.
    val backupImportPreviewTitle get() = extra.backupImportPreviewTitle
    val backupImportPreviewBody get() = extra.backupImportPreviewBody
    val backupImportPreviewYes get() = extra.backupImportPreviewYes
    val backupImportPreviewNo get() = extra.backupImportPreviewNo
    val backupImportPreviewMultiview get() = extra.backupImportPreviewMultiview
    val backupImportPreviewHealth get() = extra.backupImportPreviewHealth
    val backupImportPreviewDiffSync get() = extra.backupImportPreviewDiffSync
    val backupImportPreviewChannelCache get() = extra.backupImportPreviewChannelCache
    val backupImportPreviewTmdbCache get() = extra.backupImportPreviewTmdbCache
    val backupImportPreviewDvrRecordings get() = extra.backupImportPreviewDvrRecordings
    val backupImportPreviewScheduledRecordings get() = extra.backupImportPreviewScheduledRecordings
    val backupImportPreviewSeriesLinkRules get() = extra.backupImportPreviewSeriesLinkRules
    val backupImportPreviewMergedPlaylists get() = extra.backupImportPreviewMergedPlaylists
    val backupImportPreviewEpgOverrides get() = extra.backupImportPreviewEpgOverrides
    // Merge and replace are two separate strings, so a screen can label both choices. This class
    // makes no decision between them.
    val backupImportMerge get() = extra.backupImportMerge
    val backupImportReplace get() = extra.backupImportReplace
    // The Warn and Crit variants are separate members, so the caller chooses which text to show.
    // This class holds no limit or threshold of its own.
    val xtreamConnectionLimitBannerWarn get() = extra.xtreamConnectionLimitBannerWarn
    val xtreamConnectionLimitBannerCrit get() = extra.xtreamConnectionLimitBannerCrit
    val xtreamConnectionLimitToastWarn get() = extra.xtreamConnectionLimitToastWarn
    val xtreamConnectionLimitConfirmTitle get() = extra.xtreamConnectionLimitConfirmTitle
    val xtreamConnectionLimitConfirmBody get() = extra.xtreamConnectionLimitConfirmBody
    val xtreamConnectionLimitConfirmPlay get() = extra.xtreamConnectionLimitConfirmPlay
}
