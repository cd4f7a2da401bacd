/*
 * Adapts viewModel.closePlaylistStudio into a () -> Unit that callers can pass around.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.ui.ObnofenViewModel

internal class ClosePlaylistStudio(private val viewModel: ObnofenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.closePlaylistStudio()
}
