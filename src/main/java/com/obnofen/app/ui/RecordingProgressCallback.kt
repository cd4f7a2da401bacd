/*
 * Saves each recording's playback position and duration through the view model.
 */
package com.obnofen.app.ui

internal class RecordingProgressCallback(
    private val viewModel: ObnofenViewModel,
) : (Long, Long) -> Unit {
    override fun invoke(positionMs: Long, durationMs: Long) {
        viewModel.saveRecordingProgress(positionMs, durationMs)
    }
}
