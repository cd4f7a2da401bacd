/*
 * Shows a dialog for choosing the EPG id of one channel. The user can tap a suggestion or a
 * catalog row, which applies that id at once, or type an id and confirm it. The search text
 * filters the catalog through filterEpgMappingCatalog. Rows already shown as suggestions are
 * removed from the catalog list, so no id appears twice. Two pieces of local state drive the
 * dialog, the search query and the typed id, and both reset when channelName changes.
 */
package com.obnofen.shared.design.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obnofen.shared.epg.EpgMappingOption
import com.obnofen.shared.epg.filterEpgMappingCatalog

@Composable
fun EpgMappingPickerDialog(
    channelName: String,
    currentEpgId: String,
    options: List<EpgMappingOption>,
    suggestions: List<EpgMappingOption> = emptyList(),
    suggestionsLabel: String? = null,
    title: String,
    searchPlaceholder: String,
    currentLabel: String,
    applyLabel: String,
    clearLabel: String?,
    cancelLabel: String,
    onApply: (String) -> Unit,
    onClear: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    // Keyed on channelName, so opening the dialog for another channel starts with an empty search.
    var query by remember(channelName) { mutableStateOf("") }
    // The typed id starts as the current mapping, so confirming without edits reapplies
    // currentEpgId.
    var manualId by remember(channelName) { mutableStateOf(currentEpgId) }
    // Filtering reruns only when the catalog or the query changes, not on every recomposition.
    val filtered = remember(options, query) { filterEpgMappingCatalog(options, query) }
    val suggestionIds =
        remember(suggestions, suggestionsLabel) {
            // This mirrors the rendering rule further down. Suggestions appear only under a
            // non-blank label, and at most 5 of them. With 8 suggestions and a label, the first 5
            // ids go into the set and the other 3 can still show in the catalog list. With a blank
            // label the set is empty and nothing is hidden.
            suggestions.take(if (suggestionsLabel.isNullOrBlank()) 0 else 5).map { it.channelId }.toSet()
        }
    val filteredWithoutSuggestions =
        remember(filtered, suggestionIds) {
            // Drops catalog rows whose id is already listed as a suggestion.
            filtered.filterNot { option -> suggestionIds.contains(option.channelId) }
        }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val payload = manualId.trim()
                    if (payload.isNotEmpty()) {
                        // The payload is trimmed, so surrounding spaces never reach onApply. The
                        // enabled check below also keeps the button disabled for blank input.
                        onApply(payload)
                    }
                },
                enabled = manualId.trim().isNotEmpty(),
            ) {
                Text(applyLabel)
            }
        },
        dismissButton = {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The clear button needs both a label and a callback; if either is null it is left
                // out.
                if (clearLabel != null && onClear != null) {
                    TextButton(onClick = onClear) {
                        Text(clearLabel)
                    }
                }
                TextButton(onClick = onDismiss) {
                    Text(cancelLabel)
                }
            }
        },
        title = {
            Text(title, fontWeight = FontWeight.SemiBold)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(channelName, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // Only the exact "%1$s" token is replaced with the current id; any other
                // placeholder text stays as written.
                Text(
                    currentLabel.replace("%1\$s", currentEpgId),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                if (suggestions.isNotEmpty()) {
                    // Uses the same non-blank label test as suggestionIds, so the excluded ids
                    // always match the visible suggestion rows.
                    if (!suggestionsLabel.isNullOrBlank()) {
                        Text(suggestionsLabel, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
                        suggestions.take(5).forEach { option ->
                            Row(
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // Tapping a row fills the typed id and applies it
                                            // immediately. The dialog does not dismiss itself
                                            // here.
                                            manualId = option.channelId
                                            onApply(option.channelId)
                                        }
                                        .padding(horizontal = 8.dp, vertical = 6.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The weight gives the id all remaining width, which keeps the
                                // program count at the row's end.
                                Text(
                                    text = option.channelId,
                                    style = MaterialTheme.typography.bodyMedium,
                                    modifier = Modifier.weight(1f),
                                )
                                Text(
                                    text = option.programCount.toString(),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.primary,
                                )
                            }
                        }
                    }
                }

                // Editing the search only changes query, which in turn recomputes filtered and the
                // list below.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(searchPlaceholder) },
                    singleLine = true,
                )
                // This field's label reuses applyLabel.
                OutlinedTextField(
                    value = manualId,
                    onValueChange = { manualId = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(applyLabel) },
                    singleLine = true,
                )

                // The height is capped at 280dp, so long results scroll inside the dialog instead
                // of stretching it.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // At most 120 rows are shown. channelId is the item key, so ids must be unique
                    // within the filtered list, as lazy list keys require.
                    items(
                        filteredWithoutSuggestions.take(120),
                        key = { it.channelId },
                    ) { option ->
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Behaves the same as a suggestion tap: it fills the typed
                                        // id and calls onApply at once.
                                        manualId = option.channelId
                                        onApply(option.channelId)
                                    }
                                    .padding(horizontal = 8.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(
                                text = option.channelId,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.weight(1f),
                            )
                            Text(
                                text = option.programCount.toString(),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                }
            }
        },
    )
}
