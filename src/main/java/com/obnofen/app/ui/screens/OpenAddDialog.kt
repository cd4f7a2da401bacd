/*
 * Wraps viewModel.openAddDialog as a () -> Unit for TopBarIcons' add button.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.ui.ObnofenViewModel

internal class OpenAddDialog(private val viewModel: ObnofenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.openAddDialog()
}
