package com.obnofen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnofen.app.BuildConfig
import com.obnofen.app.R
import com.obnofen.app.data.backup.FullBackupManager
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.components.rememberTextDocumentExportLauncher
import com.obnofen.app.ui.components.rememberTextDocumentImportLauncher
import com.obnofen.app.work.ProfileAutoBackupWorker
import com.obnofen.shared.backup.FullBackupImportMode
import com.obnofen.shared.backup.FullBackupImportPreview
import com.obnofen.shared.i18n.AppStrings
import com.obnofen.shared.i18n.AppStringsProvider
import kotlinx.coroutines.launch

/** Settings rows: prefs sync, EPG refresh and reminder lead, user agent, full backup and the update check. */
fun LazyListScope.syncSettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    val p = state.parity
    val s = AppStringsProvider.forLocale(p.locale)
    item { SwitchRow(s.prefsSync, state.prefsSyncEnabled) { viewModel.setPrefsSyncEnabled(it) } }
    item { SwitchRow(stringResource(R.string.settings_epg_background_refresh), state.epgBackgroundRefresh) { viewModel.setEpgBackgroundRefresh(it) } }
    item {
        ValueRow(s.epgUpdateIntervalHours, p.epgUpdateIntervalHours.toString()) { v ->
            v.toIntOrNull()?.let { viewModel.updateParity(p.copy(epgUpdateIntervalHours = it)) }
        }
    }
    item { SwitchRow(s.epgUpdateOnStart, p.epgUpdateOnAppStart) { viewModel.updateParity(p.copy(epgUpdateOnAppStart = it)) } }
    item {
        ValueRow(s.reminderLeadMinutes, p.remindBeforeMin.toString()) { v ->
            v.toIntOrNull()?.let { viewModel.updateParity(p.copy(remindBeforeMin = it)) }
        }
    }
    item { ValueRow(s.userAgent, p.userAgent) { viewModel.updateParity(p.copy(userAgent = it.trim())) } }
    item { ScreenHeader(s.settingsBackup) }
    item { BackupRows(s, viewModel) }
    item { ScreenHeader(s.updatesTitle) }
    item { SettingRow(s.checkUpdates, "${s.versionLabel} ${BuildConfig.VERSION_NAME}") { viewModel.checkForUpdate() } }
}

@Composable
private fun SwitchRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) = ListItem(
    headlineContent = { Text(title) },
    trailingContent = { Switch(checked, onCheckedChange = null) },
    modifier = Modifier.clickable { onChange(!checked) },
)

/** A row whose value is typed into a dialog. */
@Composable
internal fun ValueRow(title: String, value: String, onSave: (String) -> Unit) {
    var editing by remember { mutableStateOf(false) }
    SettingRow(title, value) { editing = true }
    if (!editing) return
    var text by remember { mutableStateOf(value) }
    AlertDialog(
        onDismissRequest = { editing = false },
        title = { Text(title) },
        text = { OutlinedTextField(text, { text = it }, label = { Text(title) }, singleLine = true) },
        confirmButton = { TextButton({ onSave(text); editing = false }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton({ editing = false }) { Text(stringResource(R.string.cancel)) } },
    )
}

/** Export to and import from a file the user picks (an import shows its preview first), and pull from / push to the panel. */
@Composable
private fun BackupRows(s: AppStrings, viewModel: ObnofenViewModel) {
    val scope = rememberCoroutineScope()
    var exportText by remember { mutableStateOf("") }
    var pendingImport by remember { mutableStateOf<Pair<String, FullBackupImportPreview>?>(null) }
    val export = rememberTextDocumentExportLauncher(
        viewModel, "application/json", "", R.string.error_generic, produceText = { exportText },
    )
    val import = rememberTextDocumentImportLauncher(viewModel, R.string.error_generic) { raw ->
        FullBackupManager.previewResult(raw)
            .onSuccess { pendingImport = raw to it }
            .onFailure { e -> viewModel.show { it.copy(error = viewModel.userFacingErrorMessage(e, R.string.error_generic)) } }
    }
    Column {
        SettingRow(s.backupExport, null) {
            scope.launch {
                exportText = viewModel.exportFullBackup()
                export(ProfileAutoBackupWorker.BACKUP_FILE_NAME)
            }
        }
        SettingRow(s.backupImport, null) { import() }
        SettingRow(s.backupPull, null) { viewModel.pullBackupFromPanel() }
        SettingRow(s.backupPush, null) { viewModel.pushBackupToPanel() }
    }
    val (raw, preview) = pendingImport ?: return
    val yesNo = { b: Boolean -> if (b) s.backupImportPreviewYes else s.backupImportPreviewNo }
    val lines = listOf(
        s.backupImportPreviewBody.format(
            preview.playlistsCount, preview.profilesCount, preview.favoritesCount, preview.bookmarksCount,
            preview.watchHistoryCount, yesNo(preview.hasParitySettings), yesNo(preview.hasParentalPin), preview.exportedAt,
        ),
    ) + listOfNotNull(
        s.backupImportPreviewMultiview.format(preview.multiviewPresetsCount).takeIf { preview.multiviewPresetsCount > 0 },
        s.backupImportPreviewHealth.takeIf { preview.hasHealthSync },
        s.backupImportPreviewDiffSync.format(preview.playlistDiffSyncPairsCount).takeIf { preview.playlistDiffSyncPairsCount > 0 },
        s.backupImportPreviewChannelCache.format(preview.channelCachesCount).takeIf { preview.channelCachesCount > 0 },
        s.backupImportPreviewTmdbCache.format(preview.tmdbCacheEntriesCount).takeIf { preview.tmdbCacheEntriesCount > 0 },
        s.backupImportPreviewDvrRecordings.format(preview.dvrRecordingsCount).takeIf { preview.dvrRecordingsCount > 0 },
        s.backupImportPreviewScheduledRecordings.format(preview.scheduledRecordingsCount).takeIf { preview.scheduledRecordingsCount > 0 },
        s.backupImportPreviewSeriesLinkRules.format(preview.seriesLinkRulesCount).takeIf { preview.seriesLinkRulesCount > 0 },
        s.backupImportPreviewMergedPlaylists.format(preview.mergedPlaylistIdsCount).takeIf { preview.mergedPlaylistIdsCount > 0 },
        s.backupImportPreviewEpgOverrides.format(preview.channelEpgOverridesCount).takeIf { preview.channelEpgOverridesCount > 0 },
    )
    val restore = { mode: FullBackupImportMode -> viewModel.importFullBackup(raw, mode); pendingImport = null }
    AlertDialog(
        onDismissRequest = { pendingImport = null },
        title = { Text(s.backupImportPreviewTitle) },
        text = { Text(lines.joinToString("\n")) },
        confirmButton = { TextButton({ restore(FullBackupImportMode.REPLACE) }) { Text(s.backupImportReplace) } },
        dismissButton = { TextButton({ restore(FullBackupImportMode.MERGE) }) { Text(s.backupImportMerge) } },
    )
}
