/*
 * Shows an alert dialog for an available app update, with the version name in the title and the
 * trimmed changelog as the body, or a fixed message when the changelog is blank. When update.force
 * is set, there is no Later button and outside taps are ignored, so Download is the only choice.
 */
package com.obnofen.app.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obnofen.app.R
import com.obnofen.app.update.AppUpdateInfo

/**
 * The dialog holds no visibility state, so the caller must stop composing it to close it.
 */
@Composable
fun UpdateDialog(
    update: AppUpdateInfo,
    onDismiss: () -> Unit,
    onDownload: () -> Unit,
) {
    AlertDialog(
        // A forced update cannot be dismissed from outside the dialog.
        onDismissRequest = { if (!update.force) onDismiss() },
        title = { Text(stringResource(R.string.update_dialog_title, update.versionName)) },
        text = {
            Text(
                update.changelog.trim().ifEmpty { stringResource(R.string.update_dialog_no_changelog) },
                style = MaterialTheme.typography.bodyMedium,
            )
        },
        confirmButton = {
            TextButton(onClick = onDownload) { Text(stringResource(R.string.update_dialog_download)) }
        },
        dismissButton = if (update.force) null else { { TextButton(onClick = onDismiss) { Text(stringResource(R.string.update_dialog_later)) } } },
    )
}
