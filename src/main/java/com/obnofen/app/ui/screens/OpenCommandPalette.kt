/*
 * Wraps viewModel.openCommandPalette as a () -> Unit for TopBarIcons' search button.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.ui.ObnofenViewModel

internal class OpenCommandPalette(private val viewModel: ObnofenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.openCommandPalette()
}
