/*
 * Composable label for the favorites toggle that names the action a tap would take next, chosen
 * from the UI state's filter flag.
 */
package com.obnofen.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenUiState

private class TvChannelFilterLabel(
    private val state: ObnofenUiState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            if (state.favoritesOnlyFilter) {
                stringResource(R.string.favorites_show_all_channels)
            } else {
                stringResource(R.string.favorites_only_filter)
            },
        )
    }
}
