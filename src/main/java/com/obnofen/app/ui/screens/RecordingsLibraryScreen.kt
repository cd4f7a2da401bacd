/*
 * Renders the recordings screen: upcoming scheduled recordings with overlap warnings, then a
 * filterable, sortable library of finished recordings. RecordingsLibraryScreen reads everything
 * from ObnofenUiState and sends each user action (cancel, filter, sort, channel choice, play,
 * delete) back through ObnofenViewModel. The only local UI state is a per-card flag for the
 * actions dialog. Derived values such as conflict ids, the filtered list and the channel list are
 * cached with remember, keyed on the state fields they read, so they recompute only when those
 * fields change. The two helpers at the bottom turn raw millisecond and byte counts into the
 * metadata line shown on each card.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.local.RecordingEntity
import com.obnofen.app.data.local.ScheduledRecordingEntity
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Builds one LazyColumn in a fixed order: optional conflict banner, scheduled header and rows,
 * then library header, filter chips, optional channel chips and library cards.
 */
@Composable
fun RecordingsLibraryScreen(
    state: ObnofenUiState,
    viewModel: ObnofenViewModel,
    modifier: Modifier = Modifier
) {
    // Runs on first composition and again whenever the content tab or the recording folder URI
    // changes, so the library is reloaded after a folder switch without the user asking.
    LaunchedEffect(state.contentTab, state.parity.recordingFolderUri) {
        viewModel.refreshRecordingLibrary()
    }
    // Recomputed only when the scheduled list changes; the resulting id set is shared by the
    // banner check below and by every scheduled row.
    val conflictingIds = remember(state.scheduledRecordings) {
        com.obnofen.app.data.local.RecordingConflict.conflictingIds(state.scheduledRecordings)
    }
    // All four inputs are remember keys; leaving one out would keep showing the old list after
    // that filter or sort changes.
    val filteredLibrary = remember(
        state.recordingLibrary,
        state.recordingLibraryFilter,
        state.recordingLibrarySort,
        state.recordingLibraryChannelFilter
    ) {
        viewModel.filteredRecordingLibrary(
            state.recordingLibrary,
            state.recordingLibraryFilter,
            state.recordingLibrarySort,
            state.recordingLibraryChannelFilter
        )
    }
    // Built from the unfiltered library so channel chips stay visible after one channel is chosen;
    // for example ["B", "A", "B"] becomes ["A", "B"].
    val channelFilters = remember(state.recordingLibrary) {
        state.recordingLibrary.map { it.channelName }.distinct().sorted()
    }
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The banner appears only when at least one scheduled recording overlaps another.
        if (conflictingIds.isNotEmpty()) {
            item {
                RecordingsConflictBanner(state = state)
            }
        }
        item {
            ScreenHeader(
                title = stringResource(R.string.dvr_scheduled_header),
                subtitle = stringResource(R.string.dvr_scheduled_subtitle)
            )
        }
        // The empty message needs both lists empty; with only scheduled items or only library
        // items it stays hidden.
        if (state.scheduledRecordings.isEmpty() && filteredLibrary.isEmpty()) {
            item {
                Text(stringResource(R.string.dvr_empty_scheduled))
            }
        }
        // Item keys must be unique within the LazyColumn; keying by id keeps each row's remembered
        // state attached to the right recording when one is cancelled.
        items(state.scheduledRecordings, key = { it.id }) { recording ->
            ScheduledRecordingRow(
                recording = recording,
                conflictingIds = conflictingIds,
                allRecordings = state.scheduledRecordings,
                onCancel = { viewModel.cancelRecording(recording.id) }
            )
        }
        // Divider and header share one item so they always scroll together.
        item {
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            Text(text = stringResource(R.string.dvr_library_header), style = MaterialTheme.typography.titleMedium)
        }
        item {
            RecordingLibraryFiltersRow(
                selectedFilter = state.recordingLibraryFilter,
                selectedSort = state.recordingLibrarySort,
                onFilterSelected = viewModel::setRecordingLibraryFilter,
                onSortSelected = viewModel::setRecordingLibrarySort
            )
        }
        // Chips appear only with two or more channels, since a single channel leaves nothing to
        // filter.
        if (channelFilters.size > 1) {
            item {
                RecordingChannelFilterRow(
                    channels = channelFilters,
                    selected = state.recordingLibraryChannelFilter,
                    onSelected = viewModel::setRecordingLibraryChannelFilter
                )
            }
        }
        // Each card gets its own remembered dialog state, which the id key keeps with the right
        // recording when the list is re-sorted.
        items(filteredLibrary, key = { it.id }) { item ->
            RecordingLibraryCard(
                item = item,
                onPlay = { viewModel.playRecording(item) },
                onDelete = { viewModel.deleteRecording(item) }
            )
        }
    }
}

/**
 * Shows one scheduled recording with a warning icon when its id is in conflictingIds, plus a
 * cancel button.
 */
@Composable
private fun ScheduledRecordingRow(
    recording: ScheduledRecordingEntity,
    conflictingIds: Set<String>,
    allRecordings: List<ScheduledRecordingEntity>,
    onCancel: () -> Unit
) {
    // Partners are looked up against the whole scheduled list, not just the conflicting set, and
    // cached per recording id and list.
    val partners = remember(recording.id, allRecordings) {
        com.obnofen.app.data.local.RecordingConflict.conflictPartners(recording, allRecordings)
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon's description names the first overlapping partner; if no partner is
                // returned, a generic conflict description is used.
                if (recording.id in conflictingIds) {
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = partners.firstOrNull()?.let { other ->
                            stringResource(
                                R.string.dvr_conflict_overlapping,
                                recording.title,
                                other.title
                            )
                        } ?: stringResource(R.string.dvr_conflict_warning_desc),
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .size(18.dp),
                        tint = MaterialTheme.colorScheme.error
                    )
                }
                Text(recording.title, style = MaterialTheme.typography.bodyLarge)
            }
            Text(
                recording.channelName,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        TextButton(onClick = onCancel) { Text(stringResource(R.string.common_cancel)) }
    }
}

/**
 * Draws one chip per filter entry and one per sort entry; the when blocks are exhaustive, so a new
 * enum entry will not compile until it gets a label here.
 */
@Composable
private fun RecordingLibraryFiltersRow(
    selectedFilter: com.obnofen.app.ui.dvr.RecordingLibraryFilter,
    selectedSort: com.obnofen.app.ui.dvr.RecordingLibrarySort,
    onFilterSelected: (com.obnofen.app.ui.dvr.RecordingLibraryFilter) -> Unit,
    onSortSelected: (com.obnofen.app.ui.dvr.RecordingLibrarySort) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            com.obnofen.app.ui.dvr.RecordingLibraryFilter.entries.forEach { filter ->
                FilterChip(
                    selected = selectedFilter == filter,
                    onClick = { onFilterSelected(filter) },
                    label = {
                        Text(
                            when (filter) {
                                com.obnofen.app.ui.dvr.RecordingLibraryFilter.ALL -> stringResource(R.string.recording_filter_all)
                                com.obnofen.app.ui.dvr.RecordingLibraryFilter.MANUAL -> stringResource(R.string.recording_filter_manual)
                                com.obnofen.app.ui.dvr.RecordingLibraryFilter.SCHEDULED -> stringResource(R.string.recording_filter_scheduled)
                                com.obnofen.app.ui.dvr.RecordingLibraryFilter.SERIES_LINK -> stringResource(R.string.recording_filter_series)
                            }
                        )
                    }
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            com.obnofen.app.ui.dvr.RecordingLibrarySort.entries.forEach { sort ->
                FilterChip(
                    selected = selectedSort == sort,
                    onClick = { onSortSelected(sort) },
                    label = {
                        Text(
                            when (sort) {
                                com.obnofen.app.ui.dvr.RecordingLibrarySort.NEWEST -> stringResource(R.string.recording_sort_newest)
                                com.obnofen.app.ui.dvr.RecordingLibrarySort.OLDEST -> stringResource(R.string.recording_sort_oldest)
                                com.obnofen.app.ui.dvr.RecordingLibrarySort.CHANNEL -> stringResource(R.string.recording_sort_channel)
                                com.obnofen.app.ui.dvr.RecordingLibrarySort.DURATION -> stringResource(R.string.recording_sort_duration)
                                com.obnofen.app.ui.dvr.RecordingLibrarySort.SIZE -> stringResource(R.string.recording_sort_size)
                            }
                        )
                    }
                )
            }
        }
    }
}

/**
 * A null selection means all channels; the first chip sends null and is selected only in that
 * case.
 */
@Composable
private fun RecordingChannelFilterRow(
    channels: List<String>,
    selected: String?,
    onSelected: (String?) -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        FilterChip(
            selected = selected == null,
            onClick = { onSelected(null) },
            label = { Text(stringResource(R.string.recording_filter_all_channels)) }
        )
        // Chip labels are cut to one line with an ellipsis so long channel names do not widen the
        // row.
        channels.forEach { channel ->
            FilterChip(
                selected = selected == channel,
                onClick = { onSelected(channel) },
                label = {
                    Text(
                        channel,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            )
        }
    }
}

/**
 * Card for one finished recording: a tap or the play icon plays it, the delete icon deletes at
 * once, and a long press opens a dialog offering both.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun RecordingLibraryCard(
    item: RecordingEntity,
    onPlay: () -> Unit,
    onDelete: () -> Unit
) {
    // Local to this card and lost when the card leaves composition.
    var showActions by remember { mutableStateOf(false) }
    // Created once per card and reused for each recomposition; the pattern gives day.month.year
    // and 24-hour time in the device locale.
    val dateFormat = remember { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()) }
    // Watched share of the recording: 30 of 60 minutes watched gives 0.5; values past the end are
    // clamped to 1, and a zero or negative duration gives 0 instead of dividing by zero.
    val progress = if (item.durationMs > 0) {
        (item.watchProgressMs.toFloat() / item.durationMs.toFloat()).coerceIn(0f, 1f)
    } else 0f
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = onPlay,
                onLongClick = { showActions = true }
            )
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.displayName(), style = MaterialTheme.typography.titleMedium)
                    Text(
                        item.channelName,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Calls the same onPlay as tapping the card.
                IconButton(onClick = onPlay) { Icon(Icons.Default.PlayArrow, contentDescription = null) }
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = null) }
            }
            // The source is stored as a string; valueOf throws for unknown names, and runCatching
            // turns that into null so the raw string is shown instead.
            val sourceLabel = runCatching { com.obnofen.shared.dvr.RecordingSource.valueOf(item.source) }.getOrNull()
            val sourceText = when (sourceLabel) {
                com.obnofen.shared.dvr.RecordingSource.MANUAL -> stringResource(R.string.recording_filter_manual)
                com.obnofen.shared.dvr.RecordingSource.SCHEDULED -> stringResource(R.string.recording_filter_scheduled)
                com.obnofen.shared.dvr.RecordingSource.SERIES_LINK -> stringResource(R.string.recording_filter_series)
                null -> item.source
            }
            // Joins date, duration, size and source with middle dots, for example "<date> · 1h 5m
            // · 1.5 GB · <source>".
            Text(
                buildString {
                    append(dateFormat.format(Date(item.createdAtMs)))
                    append(" · ")
                    append(formatDuration(item.durationMs))
                    append(" · ")
                    append(formatSize(item.sizeBytes))
                    append(" · ")
                    append(sourceText)
                },
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The bar is hidden until some progress exists, so unwatched recordings show no empty
            // bar.
            if (progress > 0f) {
                LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
            }
        }
    }
    // Long press opens a dialog offering play and delete.
    if (showActions) {
        // Both buttons close the dialog before running their action; tapping outside closes it
        // without playing or deleting.
        AlertDialog(
            onDismissRequest = { showActions = false },
            title = { Text(item.displayName()) },
            text = { Text(stringResource(R.string.dvr_recording_actions)) },
            confirmButton = {
                TextButton(onClick = { showActions = false; onPlay() }) { Text(stringResource(R.string.dvr_play)) }
            },
            dismissButton = {
                TextButton(onClick = { showActions = false; onDelete() }) { Text(stringResource(R.string.common_delete)) }
            }
        )
    }
}

/**
 * Returns "-" for zero or negative durations; otherwise whole minutes split into hours and
 * minutes.
 */
private fun formatDuration(durationMs: Long): String {
    if (durationMs <= 0L) return "-"
    // toMinutes truncates, so 3,930,000 ms (65.5 minutes) becomes 65 and prints "1h 5m", while
    // anything under one minute prints "0m".
    val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs)
    val hours = minutes / 60
    val mins = minutes % 60
    return if (hours > 0) "${hours}h ${mins}m" else "${mins}m"
}

/**
 * Returns "-" for zero or negative sizes and uses 1024-based units, so 10,485,760 bytes prints "10
 * MB".
 */
internal fun formatSize(sizeBytes: Long): String {
    if (sizeBytes <= 0L) return "-"
    val mb = sizeBytes / (1024.0 * 1024.0)
    // From 1024 MB upward it switches to gigabytes with one decimal: 1,610,612,736 bytes is 1536
    // MB and prints "1.5 GB", with the decimal separator taken from the device locale.
    return if (mb >= 1024) String.format(Locale.getDefault(), "%.1f GB", mb / 1024.0)
    else String.format(Locale.getDefault(), "%.0f MB", mb)
}
