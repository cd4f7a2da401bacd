/*
 * Builds the DVR dialogs and the DVR storage rows of the settings list. ScheduleProgramDialog
 * shows one button per repeat type, and each button both schedules the program and closes the
 * dialog. RecordingConflictDialog is driven by the pending conflict in the UI state, so clearing
 * that field through show is what closes it. dvrStorageSettingsItems loads the library, the
 * cleanup preview and the cleanup log once its first item is composed. Each row then shows
 * whatever the state holds, and a click loads that row again.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.data.local.RecordingRepeatType
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.PendingRecordingConflict
import java.text.DateFormat
import java.util.Date

/**
 * Pairs each repeat type with its label. The order of this list is the order of the buttons in the
 * schedule dialog.
 */
private val REPEAT_LABELS = listOf(
    RecordingRepeatType.NONE to R.string.dvr_repeat_none,
    RecordingRepeatType.DAILY to R.string.dvr_repeat_daily,
    RecordingRepeatType.WEEKDAYS to R.string.dvr_repeat_weekdays,
    RecordingRepeatType.WEEKLY to R.string.dvr_repeat_weekly,
)

/** Schedules [program] of [channel] to record, once or on the repeat the user picks. */
@Composable
internal fun ScheduleProgramDialog(channel: Channel, program: EpgProgram, viewModel: ObnofenViewModel, onDismiss: () -> Unit) {
    // The confirm slot stays empty because each repeat button schedules and dismisses by itself,
    // so the dismiss button only cancels.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.dvr_schedule_program)) },
        text = {
            Column {
                Text(program.title)
                // Adds one button per pair, so four choices, from a single recording to a weekly
                // one.
                REPEAT_LABELS.forEach { (repeat, label) ->
                    TextButton({
                        // Passes the program's title and its start and stop times, not the program
                        // itself, together with the repeat picked.
                        viewModel.scheduleProgramRecording(channel, program.title, program.startMs, program.stopMs, repeat)
                        // Closes the dialog right after the scheduling call is made, so a click
                        // cannot schedule the same program twice from the same dialog.
                        onDismiss()
                    }) { Text(stringResource(label)) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/** A new recording overlaps others: proceed keeps it, cancel removes it again. */
@Composable
internal fun RecordingConflictDialog(conflict: PendingRecordingConflict, viewModel: ObnofenViewModel) {
    // Clearing the pending conflict is all that proceed does, and tapping outside the dialog does
    // the same, so in both cases the new recording stays scheduled.
    val close = { viewModel.show { it.copy(pendingRecordingConflict = null) } }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(stringResource(R.string.dvr_conflict_title)) },
        text = {
            Column {
                // A single warning line, followed by one line per overlapping recording, each
                // naming the new recording's title and the other recording's title.
                Text(stringResource(R.string.dvr_conflict_warning_desc))
                conflict.conflicts.forEach { Text(stringResource(R.string.dvr_conflict_overlapping, conflict.recording.title, it.title)) }
            }
        },
        confirmButton = { TextButton(close) { Text(stringResource(R.string.dvr_conflict_proceed)) } },
        dismissButton = {
            TextButton({ viewModel.cancelRecording(conflict.recording.id); close() }) { Text(stringResource(R.string.dvr_cancel)) }
        },
    )
}

/** The DVR settings' storage used, what a cleanup would remove, and what cleanups removed; each row loads again on a click. */
internal fun LazyListScope.dvrStorageSettingsItems(s: ObnofenUiState, vm: ObnofenViewModel) {
    item {
        // LaunchedEffect(Unit) runs whenever this item enters composition, so scrolling it out of
        // the lazy list and back in loads all three again.
        LaunchedEffect(Unit) { vm.refreshRecordingLibrary(); vm.loadDvrCleanupPreview(); vm.loadDvrCleanupLog() }
        // Stays null until storage stats arrive, and the row then shows no value. With a known
        // total it shows used against total, otherwise the used size alone.
        val used = s.dvrStorageStats?.let { stats ->
            stats.totalBytes?.let { stringResource(R.string.settings_dvr_storage_used_total, formatSize(stats.usedBytes), formatSize(it)) }
                ?: stringResource(R.string.settings_dvr_storage_used_only, formatSize(stats.usedBytes))
        }
        SettingRow(stringResource(R.string.settings_dvr_storage_title), used, vm::refreshRecordingLibrary)
    }
    item {
        // A null preview and a preview with zero items both become an empty list here, and both
        // show the "none" text below.
        val removed = s.dvrCleanupPreview?.itemsToDelete.orEmpty()
            .map { stringResource(R.string.settings_dvr_cleanup_preview_item, it.name, formatSize(it.sizeBytes)) }
        SettingRow(stringResource(R.string.settings_dvr_cleanup_preview_title),
            removed.joinToString("\n").ifEmpty { stringResource(R.string.settings_dvr_cleanup_preview_none) }, vm::loadDvrCleanupPreview)
    }
    item {
        // Short date and time style in the default locale, built again on each recomposition of
        // this item.
        val format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        val log = s.dvrCleanupLog.map {
            // deletedAtMs is read as epoch milliseconds, which is what Date takes.
            stringResource(R.string.settings_dvr_cleanup_log_item, it.name, formatSize(it.sizeBytes), format.format(Date(it.deletedAtMs)))
        }
        SettingRow(stringResource(R.string.settings_dvr_cleanup_log_title),
            log.joinToString("\n").ifEmpty { stringResource(R.string.settings_dvr_cleanup_log_empty) }, vm::loadDvrCleanupLog)
    }
    // The clear row has no value text and is added only while the log in state has entries.
    if (s.dvrCleanupLog.isNotEmpty()) item { SettingRow(stringResource(R.string.settings_dvr_cleanup_log_clear), null, vm::clearDvrCleanupLog) }
}
