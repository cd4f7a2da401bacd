package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenUiState

/** Names what the favourites filter chip does next: show all channels while the filter is on. */
@Composable
internal fun favoritesFilterChipLabel(state: ObnofenUiState): String =
    if (state.favoritesOnlyFilter) stringResource(R.string.favorites_show_all_channels)
    else stringResource(R.string.favorites_only_filter)
