/*
 * Shows an error-coloured card that warns about overlapping scheduled recordings. It works out
 * which of the scheduled recordings conflict and passes only those to the timeline below the
 * warning text.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.local.RecordingConflict
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.components.DvrConflictTimeline

/** Warns that scheduled recordings overlap and shows them on a timeline. */
@Composable
internal fun RecordingsConflictBanner(state: ObnofenUiState) {
    // Keyed on the scheduled list, so the overlap check runs again only when that list changes,
    // not on every recomposition.
    val conflicting = remember(state.scheduledRecordings) {
        val ids = RecordingConflict.conflictingIds(state.scheduledRecordings)
        // Filtering the state list by the ids keeps the scheduled order, not the order of the id
        // set.
        state.scheduledRecordings.filter { it.id in ids }
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // No content description, since the title text next to the icon already says what
                // it warns about.
                Icon(Icons.Default.Warning, contentDescription = null)
                Text(stringResource(R.string.dvr_conflict_title), style = MaterialTheme.typography.titleSmall)
            }
            Text(stringResource(R.string.dvr_conflict_warning_desc), style = MaterialTheme.typography.bodySmall)
            // Receives only the conflicting recordings, so recordings that overlap nothing are
            // left off the timeline.
            DvrConflictTimeline(conflicting)
        }
    }
}
