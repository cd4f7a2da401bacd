/*
 * Shows a screen that compares two playlists picked from the UI state and lets the user copy
 * channels that only one side has over to the other. The screen keeps no state of its own: it
 * reads the ids, diff, loading flag, sync log and auto-sync interval from ObnofenUiState, and
 * sends every choice and button press to ObnofenViewModel. The two pickers write ids A and B, and
 * the view model then supplies the diff that the body draws. A `when` picks one of four bodies,
 * and the sync buttons report their results through callbacks that show toasts. The system back
 * press and the top-bar arrow both call closePlaylistDiff.
 */
package com.obnofen.app.ui.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistDiff
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.playlist.PlaylistDiffSyncLogEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val PLAYLIST_DIFF_ROUTE = "playlist_diff"

/**
 * These two colours tint both the summary counts and the titles of the channel lists, so each side
 * reads the same in both places.
 */
private val AddedColor = Color(0xFF2E7D32)
private val RemovedColor = Color(0xFFC62828)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistDiffScreen(
    state: ObnofenUiState,
    viewModel: ObnofenViewModel,
    modifier: Modifier = Modifier,
) {
    // The context is read here, during composition, because the click lambdas below run outside
    // composition, where LocalContext.current cannot be read, and they need it to build toasts.
    val context = LocalContext.current
    // While this screen is composed, the system back press is intercepted and sent through the
    // same view-model call as the top-bar arrow, so both exits leave by one path.
    BackHandler {
        viewModel.closePlaylistDiff()
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.playlist_diff_title)) },
                navigationIcon = {
                    IconButton(onClick = viewModel::closePlaylistDiff) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.action_back),
                        )
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Both pickers draw from the same playlist list, so the user may pick the same
            // playlist twice. The `when` below handles that case.
            PlaylistDiffPicker(
                label = "A",
                playlists = state.playlists,
                selectedId = state.playlistDiffIdA,
                onSelect = viewModel::selectPlaylistDiffA,
            )
            PlaylistDiffPicker(
                label = "B",
                playlists = state.playlists,
                selectedId = state.playlistDiffIdB,
                onSelect = viewModel::selectPlaylistDiffB,
            )

            // History is placed above the `when`, so it shows in every branch, including while
            // loading or when no pair has been chosen yet.
            PlaylistDiffSyncHistorySection(
                log = state.playlistDiffSyncLog,
                playlists = state.playlists,
            )

            // The order of the branches matters. Loading is checked first, so a spinner shows even
            // if an id is missing. Next come missing ids, then identical ids. For example, A = "x"
            // with B = null shows the prompt, and A = B = "x" shows the generic error.
            when {
                state.playlistDiffLoading -> {
                    // Inside the Column, weight(1f) gives this box the height left over after the
                    // pickers and history, so the content is centred in the free space.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }

                state.playlistDiffIdA == null || state.playlistDiffIdB == null -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.compare_playlists),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                // Both ids are known to be non-null here, because the branch above caught null.
                // Comparing a playlist with itself shows an error text instead of a diff.
                state.playlistDiffIdA == state.playlistDiffIdB -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.error_generic),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                else -> {
                    // A null diff is drawn as PlaylistDiff.Empty. The summary then shows zero
                    // counts, and the sync buttons stay hidden because both lists are empty.
                    val diff = state.playlistDiff ?: PlaylistDiff.Empty
                    // The interval chips appear only in this branch, so an interval can be set
                    // only for a valid pair of two different playlists. The confirmation toast is
                    // shown right after the view-model call, without waiting for any result.
                    // Clearing the interval shows no toast.
                    PlaylistDiffAutoSyncSection(
                        selectedIntervalDays = state.playlistDiffAutoSyncDays,
                        onSelectInterval = { days ->
                            viewModel.setPlaylistDiffAutoSync(days)
                            Toast.makeText(
                                context,
                                context.getString(R.string.playlist_diff_sync_pair_saved),
                                Toast.LENGTH_SHORT,
                            ).show()
                        },
                        onClear = {
                            viewModel.clearPlaylistDiffAutoSync()
                        },
                    )
                    PlaylistDiffSummary(diff)
                    if (diff.added.isNotEmpty() || diff.removed.isNotEmpty()) {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The sync-to-B button is gated on diff.removed (channels only A has),
                            // the sync-to-A button on diff.added (channels only B has). The both-ways
                            // button below appears when either added or removed has entries.
                            if (diff.removed.isNotEmpty()) {
                                // The callback receives how many channels were added. A toast
                                // appears only when that count is positive, so a result of zero
                                // gives the user no visible feedback.
                                Button(
                                    onClick = {
                                        viewModel.addDiffAddedChannelsToTarget { added ->
                                            if (added > 0) {
                                                Toast.makeText(
                                                    context,
                                                    context.getString(R.string.playlist_diff_channels_added, added),
                                                    Toast.LENGTH_SHORT,
                                                ).show()
                                            }
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    Text(stringResource(R.string.playlist_diff_sync_b))
                                }
                            }
                            if (diff.added.isNotEmpty()) {
                                // This follows the same pattern as the button above, with a
                                // different view-model call. The toast uses the same string and
                                // appears only when the count is positive.
                                Button(
                                    onClick = {
                                        viewModel.addDiffMissingChannelsToA { added ->
                                            if (added > 0) {
                                                Toast.makeText(
                                                    context,
                                                    context.getString(R.string.playlist_diff_channels_added, added),
                                                    Toast.LENGTH_SHORT,
                                                ).show()
                                            }
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    Text(stringResource(R.string.playlist_diff_sync_a))
                                }
                            }
                            // This button shows whenever the surrounding Column does. The callback
                            // gets two counts, and a toast appears if either is positive. For
                            // example, addedA = 3 and addedB = 0 still shows the toast, filled in
                            // with 3 and 0.
                            Button(
                                onClick = {
                                    viewModel.addDiffChannelsBothWays { addedA, addedB ->
                                        if (addedA > 0 || addedB > 0) {
                                            Toast.makeText(
                                                context,
                                                context.getString(
                                                    R.string.playlist_diff_synced_both,
                                                    addedA,
                                                    addedB,
                                                ),
                                                Toast.LENGTH_SHORT,
                                            ).show()
                                        }
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text(stringResource(R.string.playlist_diff_sync_both))
                            }
                        }
                    }
                    // The two lists each take weight(1f), so they split the remaining height
                    // equally and each scrolls on its own. An empty list still keeps its half of
                    // the space and shows only a dash.
                    PlaylistDiffChannelList(
                        title = stringResource(R.string.playlist_diff_added),
                        count = diff.added.size,
                        titleColor = AddedColor,
                        channels = diff.added,
                        modifier = Modifier.weight(1f),
                    )
                    PlaylistDiffChannelList(
                        title = stringResource(R.string.playlist_diff_removed),
                        count = diff.removed.size,
                        titleColor = RemovedColor,
                        channels = diff.removed,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * Draws one "off" chip followed by one chip for each value in
 * LocalStore.PLAYLIST_DIFF_SYNC_INTERVAL_DAYS. Which chip is selected comes only from
 * selectedIntervalDays, where null selects the off chip. The section holds no state, so a tap
 * changes the highlight only once the caller's state changes.
 */
@Composable
private fun PlaylistDiffAutoSyncSection(
    selectedIntervalDays: Int?,
    onSelectInterval: (Int) -> Unit,
    onClear: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.playlist_diff_auto_sync),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The fixed key "auto-sync-off" cannot clash with the interval keys, because those
            // always end in a number. The interval keys are built from the values, so those values
            // must be distinct: LazyRow rejects duplicate keys.
            item(key = "auto-sync-off") {
                FilterChip(
                    selected = selectedIntervalDays == null,
                    onClick = onClear,
                    label = { Text(stringResource(R.string.playlist_diff_auto_sync_off)) },
                )
            }
            items(
                count = LocalStore.PLAYLIST_DIFF_SYNC_INTERVAL_DAYS.size,
                key = { index -> "auto-sync-${LocalStore.PLAYLIST_DIFF_SYNC_INTERVAL_DAYS[index]}" },
            ) { index ->
                val days = LocalStore.PLAYLIST_DIFF_SYNC_INTERVAL_DAYS[index]
                // `days` is passed twice: first to choose the plural form, then as the number
                // filled into the text. A value of 1 and a value of 7 may therefore use different
                // forms.
                FilterChip(
                    selected = selectedIntervalDays == days,
                    onClick = { onSelectInterval(days) },
                    label = {
                        Text(
                            pluralStringResource(
                                R.plurals.playlist_diff_auto_sync_days,
                                days,
                                days,
                            ),
                        )
                    },
                )
            }
        }
    }
}

/**
 * Lists each sync entry as a card showing the pair's names, the time and the two counts. Entries
 * are composed all at once in a plain Column, in the order the log gives them.
 */
@Composable
private fun PlaylistDiffSyncHistorySection(
    log: List<PlaylistDiffSyncLogEntry>,
    playlists: List<Playlist>,
) {
    // `remember` keeps one formatter across recompositions. Its locale is taken when it is first
    // created, so a later locale change is not picked up until this composable leaves composition
    // and is recreated.
    val dateFormat = remember { SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault()) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.playlist_diff_sync_history),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        if (log.isEmpty()) {
            Text(
                text = stringResource(R.string.playlist_diff_sync_history_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Each name is found by a linear search over the playlists. When no playlist has that
            // id, the raw id is shown instead, so an entry always renders.
            log.forEach { entry ->
                val nameA = playlists.firstOrNull { it.id == entry.playlistAId }?.name ?: entry.playlistAId
                val nameB = playlists.firstOrNull { it.id == entry.playlistBId }?.name ?: entry.playlistBId
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = "$nameA ↔ $nameB",
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Medium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // syncedAtMs goes into the Date constructor, so it is read as milliseconds
                    // since the epoch.
                    Text(
                        text = dateFormat.format(Date(entry.syncedAtMs)),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The arguments are given in the order addedToA, then addedToB, and the format
                    // string's placeholders must expect them in that order.
                    Text(
                        text = stringResource(
                            R.string.playlist_diff_sync_log_counts,
                            entry.addedToA,
                            entry.addedToB,
                        ),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Draws one chip per playlist. A chip is selected when its id equals selectedId, so a null id
 * selects none. Tapping the chip that is already selected calls onSelect again with the same id;
 * nothing here turns a selection off.
 */
@Composable
private fun PlaylistDiffPicker(
    label: String,
    playlists: List<Playlist>,
    selectedId: String?,
    onSelect: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(
                count = playlists.size,
                key = { index -> "diff-$label-${playlists[index].id}" },
            ) { index ->
                val playlist = playlists[index]
                FilterChip(
                    selected = playlist.id == selectedId,
                    onClick = { onSelect(playlist.id) },
                    label = { Text(playlist.name) },
                )
            }
        }
    }
}

/**
 * Shows the added and removed counts, taken from the list sizes, at the two ends of a row, with
 * the unchanged count between them. `diff.unchanged` is passed into the format string as it
 * stands.
 */
@Composable
private fun PlaylistDiffSummary(diff: PlaylistDiff) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "${stringResource(R.string.playlist_diff_added)} (${diff.added.size})",
            color = AddedColor,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = stringResource(R.string.playlist_diff_unchanged, diff.unchanged),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = "${stringResource(R.string.playlist_diff_removed)} (${diff.removed.size})",
            color = RemovedColor,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Draws a coloured title with a count, then the channel names. The count is passed separately from
 * the list; this screen passes channels.size, so the two match here.
 */
@Composable
private fun PlaylistDiffChannelList(
    title: String,
    count: Int,
    titleColor: androidx.compose.ui.graphics.Color,
    channels: List<Channel>,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = "$title ($count)",
            style = MaterialTheme.typography.titleSmall,
            color = titleColor,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        // An empty list shows a single dash instead of an empty LazyColumn, so the section still
        // has visible content.
        if (channels.isEmpty()) {
            Text(
                text = "-",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // The caller's weighted modifier gives this Column a bounded height, which this
            // LazyColumn needs so that it can scroll within its share of the screen.
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                items(
                    count = channels.size,
                    key = { index -> "$title-${channels[index].id}" },
                ) { index ->
                    val channel = channels[index]
                    Text(
                        text = channel.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
