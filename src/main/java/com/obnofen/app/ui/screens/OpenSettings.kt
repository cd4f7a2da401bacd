/*
 * Wraps viewModel.openSettings as a () -> Unit for TopBarIcons' settings button.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.ui.ObnofenViewModel

/** Opens Settings. */
internal class OpenSettings(private val viewModel: ObnofenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.openSettings()
}
