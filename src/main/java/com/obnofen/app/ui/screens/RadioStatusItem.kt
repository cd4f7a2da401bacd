/*
 * Renders one placeholder text row in the radio list, picking its message from the UI state
 * captured at construction.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenUiState

/** Shows a single loading, search-empty, or generic empty row in the radio list. */
internal class RadioStatusItem(private val state: ObnofenUiState) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            when {
                state.isLoading -> stringResource(R.string.loading)
                state.searchQuery.isNotBlank() -> stringResource(R.string.no_search_results)
                else -> stringResource(R.string.epg_no_channels)
            },
            modifier = Modifier.padding(vertical = 16.dp),
        )
    }
}
