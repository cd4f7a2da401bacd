package com.obnofen.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.media3.common.Player
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.playback.PlayerTrackOption
import com.obnofen.app.playback.TrackSelectionHelper
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import kotlin.coroutines.cancellation.CancellationException

/** What the player is handed: the channel with its URL resolved, and where a title resumes. */
internal class PlayableChannel(val channel: Channel, val resumePositionMs: Long?)

/**
 * Resolves [channel]'s URL through [ObnofenViewModel.resolvePlaybackUrl] (a Stalker link, the best failover
 * candidate) for live playback; titles, recordings and catch-up play their URL as it is, from their stored
 * position. Null while resolving. The returned failure handler moves to the next failover candidate.
 */
@Composable
internal fun rememberPlayableChannel(viewModel: ObnofenViewModel, channel: Channel, live: Boolean): Pair<PlayableChannel?, () -> Unit> {
    // The player stays on screen (and its zap overlay shows) while a zapped-to channel resolves.
    var playable by remember { mutableStateOf<PlayableChannel?>(null) }
    var retryFrom by remember(channel) { mutableIntStateOf(0) }
    LaunchedEffect(channel, retryFrom) {
        if (!live) {
            playable = PlayableChannel(channel, runCatching { viewModel.resumePositionMs() }.onFailure { if (it is CancellationException) throw it }.getOrNull())
            return@LaunchedEffect
        }
        val url = runCatching { viewModel.resolvePlaybackUrl(channel, retryFrom = retryFrom.takeIf { it > 0 }) }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
            ?: channel.streamUrl
        // Past the last candidate the resolver hands back the first one: the current one stays.
        if (retryFrom > 0 && playable != null && (url == channel.streamUrl || url == playable?.channel?.streamUrl)) return@LaunchedEffect
        playable = PlayableChannel(channel.copy(streamUrl = url), null)
    }
    return playable to { retryFrom++ }
}

/** The player's extra controls: the skip bar (back and ahead by [skipBarMs]), speed, tracks, record now, back to live, catch-up picker. */
@Composable
internal fun PlayerExtraControls(params: MultiViewPrimaryPlayerParams, player: Player?, skipBarMs: Long, onShowTracks: () -> Unit) {
    Row {
        if (!params.isLive) {
            player?.let {
                val minutes = (skipBarMs / 60_000).toInt()
                TextButton({ it.seekBy(-skipBarMs) }) { Text(stringResource(R.string.timeshift_rewind, minutes), color = Color.White) }
                TextButton({ it.seekBy(skipBarMs) }) { Text(stringResource(R.string.timeshift_forward, minutes), color = Color.White) }
            }
            params.onPlaybackSpeedChange?.let { change ->
                TextButton(change) { Text(stringResource(R.string.playback_speed_label, params.playbackSpeed.toString()), color = Color.White) }
            }
        }
        TextButton(onShowTracks) { Text(stringResource(R.string.tracks_settings), color = Color.White) }
        if (params.isLive) {
            if (params.recordingState.isRecording) {
                params.onStopRecording?.let { TextButton(it) { Text(stringResource(R.string.stop_recording), color = Color.White) } }
            } else {
                params.onStartRecording?.let { TextButton(it) { Text(stringResource(R.string.record_stream), color = Color.White) } }
            }
            if (params.supportsCatchup) {
                params.onOpenCatchupPicker?.let { TextButton(it) { Text(stringResource(R.string.catchup_archive), color = Color.White) } }
            }
        }
        if (params.isCatchup || params.isTimeshift) {
            params.onReturnToLive?.let { TextButton(it) { Text(stringResource(R.string.return_to_live), color = Color.White) } }
        }
    }
}

/** The audio and subtitle tracks of the stream; a tap selects one. */
@Composable
internal fun TrackPickerDialog(
    player: Player,
    audioTracks: List<PlayerTrackOption>,
    subtitleTracks: List<PlayerTrackOption>,
    onSelectAudio: (PlayerTrackOption) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.close_dialog)) } },
        title = { Text(stringResource(R.string.tracks_settings)) },
        text = {
            LazyColumn {
                items(audioTracks) { option ->
                    TrackRow(option.label, option.isSelected) { onSelectAudio(option); onDismiss() }
                }
                items(subtitleTracks) { option ->
                    TrackRow(option.label, option.isSelected) { TrackSelectionHelper.selectSubtitleTrack(player, option); onDismiss() }
                }
                if (subtitleTracks.isNotEmpty()) {
                    item { TrackRow(stringResource(R.string.tracks_off), false) { TrackSelectionHelper.disableSubtitles(player); onDismiss() } }
                }
            }
        },
    )
}

@Composable
private fun TrackRow(label: String, selected: Boolean, onClick: () -> Unit) {
    ListItem(headlineContent = { Text(if (selected) "✓ $label" else label) }, modifier = Modifier.clickable(onClick = onClick))
}

/** Asked after a live stream has been paused a while: plays it on from the pause point. */
@Composable
internal fun TimeshiftPromptDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onConfirm) { Text(stringResource(R.string.timeshift_playback)) } },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/** The channel picker the picture-in-picture "change channel" action opens. */
@Composable
internal fun PipChannelPicker(viewModel: ObnofenViewModel) {
    val channels = viewModel.visibleChannelGroups().flatMap { it.channels }
    AlertDialog(
        onDismissRequest = viewModel::hidePipChannelPicker,
        confirmButton = { TextButton(viewModel::hidePipChannelPicker) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.pip_channels_title)) },
        text = {
            LazyColumn {
                items(channels) { channel ->
                    ListItem(headlineContent = { Text(channel.name) }, modifier = Modifier.clickable { viewModel.selectChannel(channel) })
                }
            }
        },
    )
}

/** The titles stopped part-way; a tap plays one on from where it stopped. */
@Composable
internal fun ContinueWatchingRow(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    val entries = viewModel.continueWatchingItems(state)
    if (entries.isEmpty()) return
    Column {
        Text(stringResource(R.string.continue_watching))
        entries.forEach { item ->
            ListItem(
                headlineContent = { Text(item.entity.title) },
                supportingContent = { Text("${item.entity.positionMs / 60_000} / ${item.entity.durationMs / 60_000} min") },
                modifier = Modifier.clickable { viewModel.playContinueWatching(item.entity) },
            )
        }
    }
}

/** The playback rows of the settings: stream failover on/off. */
internal fun LazyListScope.playbackSettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    item {
        ListItem(
            headlineContent = { Text(stringResource(R.string.settings_stream_failover)) },
            trailingContent = { Switch(checked = state.streamFailoverEnabled, onCheckedChange = { viewModel.setStreamFailoverEnabled(it) }) },
            modifier = Modifier.clickable { viewModel.setStreamFailoverEnabled(!state.streamFailoverEnabled) },
        )
    }
}
