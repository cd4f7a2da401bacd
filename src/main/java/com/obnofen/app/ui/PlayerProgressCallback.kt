/*
 * Forwards each playback position and duration, in milliseconds, to the view model.
 */
package com.obnofen.app.ui

internal class PlayerProgressCallback(
    private val viewModel: ObnofenViewModel,
) : (Long, Long) -> Unit {
    override fun invoke(positionMs: Long, durationMs: Long) {
        viewModel.onPlayerProgressUpdate(positionMs, durationMs)
    }
}
