/*
 * Builds a no-argument callback that exports the selected channel's programme guide as an
 * iCalendar document. The filename and a text producer are derived from the channel and passed to
 * the shared text-document export launcher. Each call of the returned lambda passes that filename
 * to the launcher.
 */
package com.obnofen.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.export.exportEmptyEpgIcal

@Composable
fun rememberIcalExportLauncher(
    viewModel: ObnofenViewModel,
    channel: Channel?,
): () -> Unit {
    val exportSuccess = stringResource(R.string.epg_export_success)
    // A name that is blank after trimming falls back to the channel id. For example, "  News "
    // becomes "News", which goes into the formatted string before ".ics" is appended. With no
    // channel, the fixed default filename is used.
    val filename = channel?.let { selected ->
        val safeName = selected.name.trim().ifBlank { selected.id }
        stringResource(R.string.epg_export_channel_ical_filename, safeName) + ".ics"
    } ?: "obnofen-epg.ics"
    val exportIcal = remember(viewModel, channel) {
        {
            // A blank result from the view model is replaced by the shared empty-calendar text, so
            // the launcher never receives an empty string from this path.
            channel?.let { selected ->
                viewModel.exportChannelEpgIcal(selected).ifBlank { exportEmptyEpgIcal() }
            } ?: exportEmptyEpgIcal()
        }
    }
    val launchExport = rememberTextDocumentExportLauncher(
        viewModel = viewModel,
        mimeType = "text/calendar",
        successMessage = exportSuccess,
        failureFallbackRes = R.string.epg_export_failed,
        canLaunch = channel != null,
        produceText = exportIcal,
    )
    return remember(launchExport, filename) {
        { launchExport(filename) }
    }
}
