/*
 * Wraps the view model's clearError call as a reusable no-argument callback.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.ui.ObnofenViewModel

internal class ClearError(private val viewModel: ObnofenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.clearError()
}
