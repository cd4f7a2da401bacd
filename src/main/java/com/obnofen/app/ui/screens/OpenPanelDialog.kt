/*
 * Wraps viewModel.openPanelDialog as a () -> Unit for TopBarIcons' cloud button.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.ui.ObnofenViewModel

internal class OpenPanelDialog(private val viewModel: ObnofenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.openPanelDialog()
}
