/*
 * Routes each series-batch result from a flow: results with skipped conflicts go into shared
 * Compose state for a dialog, and otherwise a nonzero scheduled count shows a short toast.
 */
package com.obnofen.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.obnofen.app.R
import com.obnofen.shared.dvr.RecordingSeriesBatchResult
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesBatchResultCollector(
    private val context: Context,
    private val pendingSeriesBatchResult: MutableState<RecordingSeriesBatchResult?>
) : FlowCollector<RecordingSeriesBatchResult> {

    override suspend fun emit(value: RecordingSeriesBatchResult) {
        // Conflicts take priority, so 3 scheduled with 1 skipped stores the result without a
        // toast, and a result where both counts are 0 does nothing.
        if (value.skippedConflictCount > 0) {
            // Conflicts need the user's attention, so keep the result for the dialog
            pendingSeriesBatchResult.value = value
        } else if (value.scheduledCount > 0) {
            // The scheduled count is passed as the format argument for the string resource.
            Toast.makeText(
                context,
                context.getString(R.string.dvr_series_scheduled, value.scheduledCount),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
