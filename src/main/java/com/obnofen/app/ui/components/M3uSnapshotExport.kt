/*
 * Builds a no-argument callback that exports a playlist snapshot as an M3U text document through
 * the shared text-document export launcher. The default filename comes from the view model, and
 * launching is allowed only when a playlist id is given.
 */
package com.obnofen.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.export.exportEmptyM3uSnapshot

@Composable
fun rememberM3uSnapshotExportLauncher(
    viewModel: ObnofenViewModel,
    playlistId: String?,
): () -> Unit {
    val exportSuccess = stringResource(R.string.m3u_export_success)
    // Only playlistId is a key, so a different view model with the same id keeps the filename
    // computed earlier.
    val filename = remember(playlistId) {
        playlistId?.let(viewModel::m3uSnapshotDefaultFilename) ?: "obnofen-playlist.m3u"
    }
    val exportM3u = remember(viewModel, playlistId) {
        {
            // As in the iCal export, a blank snapshot is replaced by the shared empty-snapshot
            // text.
            playlistId?.let { id ->
                viewModel.exportM3uSnapshot(id).ifBlank { exportEmptyM3uSnapshot() }
            } ?: exportEmptyM3uSnapshot()
        }
    }
    val launchExport = rememberTextDocumentExportLauncher(
        viewModel = viewModel,
        mimeType = "audio/x-mpegurl",
        successMessage = exportSuccess,
        failureFallbackRes = R.string.m3u_export_failed,
        canLaunch = playlistId != null,
        produceText = exportM3u,
    )
    return remember(launchExport, filename) {
        { launchExport(filename) }
    }
}
