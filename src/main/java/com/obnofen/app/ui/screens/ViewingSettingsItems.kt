/*
 * Adds three settings items to a lazy list, each showing a value from the UI state and sending
 * changes back through the view model. The TMDB key and the enrichment flag are saved by copying
 * the parity settings snapshot with one field changed. The frame gallery item only raises a
 * display flag in the UI state.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.components.FrameGalleryHelper

/** Settings rows of the viewing screens: the TMDB key and enrichment, and the frame gallery with its frame count. */
fun LazyListScope.viewingSettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // Each handler below copies this one snapshot, so every edit writes back the whole parity
    // object with just its own field changed.
    val p = state.parity
    item {
        // The key is trimmed on each keystroke, so leading or trailing spaces that are typed or
        // pasted never reach the settings.
        OutlinedTextField(
            p.tmdbApiKey, { viewModel.updateParity(p.copy(tmdbApiKey = it.trim())) },
            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            label = { Text(stringResource(R.string.settings_tmdb_api_key)) },
            singleLine = true,
        )
    }
    item {
        // A tap flips the current flag, and the row shows the yes/no label from onOffLabel.
        SettingRow(stringResource(R.string.settings_tmdb_enrichment_enabled), onOffLabel(p.tmdbEnrichmentEnabled)) {
            viewModel.updateParity(p.copy(tmdbEnrichmentEnabled = !p.tmdbEnrichmentEnabled))
        }
    }
    item {
        // The count is read from the helper each time this item composes. A tap only sets
        // showFrameGallery through show and opens nothing directly.
        val count = FrameGalleryHelper.getFrameCount(LocalContext.current).toString()
        SettingRow(stringResource(R.string.settings_frame_gallery_title), count) { viewModel.show { it.copy(showFrameGallery = true) } }
    }
}

/**
 * It is marked composable because stringResource can only be called during composition.
 */
@androidx.compose.runtime.Composable
private fun onOffLabel(on: Boolean): String = stringResource(if (on) R.string.yes else R.string.no)
