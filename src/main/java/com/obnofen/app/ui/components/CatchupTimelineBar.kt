/*
 * Draws a catch-up playback overlay for a Media3 Player: a header with the current EPG program, a
 * seek slider with chapter and thumbnail markers, a position label, and optional A-B loop and
 * download controls. A coroutine reads the player's position and duration every half second into
 * local state, and the slider and label are derived from that state. While the user drags, polling
 * pauses and the slider and label follow the drag fraction; releasing seeks the player and resumes
 * polling. The caller owns the loop points, loop flag and download state, and this composable only
 * reports taps through callbacks. Everything below the header stays hidden until the player
 * reports a positive duration.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import androidx.media3.common.Player
import com.obnofen.app.R
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.playback.CatchupDownloadState
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Interval between position reads, so an external seek can take up to half a second to show on the
 * slider.
 */
private const val POSITION_POLL_MS = 500L

/**
 * The loop row appears only when showAdvancedControls is true and all four loop callbacks are
 * given. The download controls sit inside that row, so they appear only alongside it. Chapter
 * markers also need onChapterMarkerClick to show.
 */
@Composable
fun CatchupTimelineBar(
    player: Player,
    currentEpg: EpgProgram?,
    modifier: Modifier = Modifier,
    headerLabel: String? = null,
    showAdvancedControls: Boolean = true,
    chapterMarkers: List<ChapterMarker> = emptyList(),
    onChapterMarkerClick: ((Long) -> Unit)? = null,
    thumbnailMarkers: List<TimelineMarker> = emptyList(),
    loopPointAms: Long? = null,
    loopPointBms: Long? = null,
    loopEnabled: Boolean = false,
    onMarkPointA: (() -> Unit)? = null,
    onMarkPointB: (() -> Unit)? = null,
    onLoopEnabledChange: ((Boolean) -> Unit)? = null,
    onClearLoop: (() -> Unit)? = null,
    downloadState: CatchupDownloadState? = null,
    onDownload: (() -> Unit)? = null,
    onCancelDownload: (() -> Unit)? = null,
) {
    val archiveLabel = stringResource(R.string.catchup_archive)
    val positionLabelFormat = stringResource(R.string.catchup_timeline_position)
    val timeRangeFormat = stringResource(R.string.catchup_timeline_time_range)
    val timelineDesc = stringResource(R.string.catchup_timeline_desc)
    val loopPointALabel = stringResource(R.string.catchup_loop_point_a)
    val loopPointBLabel = stringResource(R.string.catchup_loop_point_b)
    val loopAbLabel = stringResource(R.string.catchup_loop_ab)
    val loopClearLabel = stringResource(R.string.catchup_loop_clear)
    val catchupDownloadLabel = stringResource(R.string.catchup_download)
    val catchupDownloadingLabel = stringResource(R.string.catchup_downloading)
    // Remembered so the formatter survives recomposition; it keeps the default locale in effect at
    // first composition and formats 24-hour times.
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }

    val resolvedHeaderLabel = headerLabel ?: archiveLabel
    val loopControlsVisible = showAdvancedControls &&
        onMarkPointA != null &&
        onMarkPointB != null &&
        onLoopEnabledChange != null &&
        onClearLoop != null
    // The loop chip is enabled only when both points exist and A is strictly before B, so A=5000
    // with B=5000 leaves it disabled.
    val loopReady = loopPointAms != null && loopPointBms != null && loopPointAms < loopPointBms

    // positionMs and durationMs hold the last polled values, while isDragging and dragProgress (0
    // to 1) carry the slider state from onValueChange to onValueChangeFinished.
    var positionMs by remember { mutableLongStateOf(0L) }
    var durationMs by remember { mutableLongStateOf(0L) }
    var isDragging by remember { mutableStateOf(false) }
    var dragProgress by remember { mutableFloatStateOf(0f) }

    // Poll the player position while the user is not dragging the slider.
    LaunchedEffect(player) {
        while (true) {
            if (!isDragging) {
                // Negative positions are clamped to zero so the progress ratio never drops below
                // zero.
                positionMs = player.currentPosition.coerceAtLeast(0L)
                val rawDuration = player.duration
                // An unknown duration is treated as no duration.
                durationMs = if (rawDuration > 0L && rawDuration != C.TIME_UNSET) {
                    rawDuration
                } else {
                    0L
                }
            }
            // The delay also runs while dragging, so polling picks up the seeked position within
            // one interval after release.
            delay(POSITION_POLL_MS)
        }
    }

    val hasDuration = durationMs > 0L
    // While dragging, the label shows the drag target instead of the polled position, e.g. 0.25 of
    // 3,600,000 ms gives 900,000 ms, shown as 15:00.
    val displayPositionMs = if (isDragging && hasDuration) {
        (dragProgress * durationMs).toLong()
    } else {
        positionMs
    }
    // With no duration the slider rests at zero. Otherwise the ratio is clamped because the
    // position can pass the duration, e.g. 3,700,000 / 3,600,000 becomes 1.0.
    val progress = when {
        !hasDuration -> 0f
        isDragging -> dragProgress
        else -> (positionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
    }

    // Semi-transparent rounded panel whose contentDescription describes the whole timeline to
    // accessibility services.
    Column(
        modifier = modifier
            .background(
                color = Color.Black.copy(alpha = 0.72f),
                shape = RoundedCornerShape(12.dp),
            )
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .semantics { contentDescription = timelineDesc },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = resolvedHeaderLabel,
                color = Color(0xFF81D4FA),
                style = MaterialTheme.typography.labelMedium,
            )
            // Title and time range appear only with an EPG entry. The title takes the remaining
            // width and is cut to one line.
            if (currentEpg != null) {
                Text(
                    text = currentEpg.title,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // timeRangeFormat receives the program start and stop as HH:mm strings.
                val timeRangeText = String.format(
                    timeRangeFormat,
                    timeFormat.format(currentEpg.startMs),
                    timeFormat.format(currentEpg.stopMs),
                )
                Text(
                    text = timeRangeText,
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        // Unknown or non-positive durations leave only the header visible, since markers, slider
        // and label all need durationMs to scale.
        if (hasDuration) {
            // Markers are placed relative to durationMs, so they shift if the polled duration
            // changes.
            if (chapterMarkers.isNotEmpty() && onChapterMarkerClick != null) {
                EpgChapterMarkers(
                    markers = chapterMarkers,
                    durationMs = durationMs,
                    onMarkerClick = onChapterMarkerClick,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            if (thumbnailMarkers.isNotEmpty()) {
                TimelineThumbnailMarkers(
                    markers = thumbnailMarkers,
                    durationMs = durationMs,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Each drag step sets isDragging, which pauses polling and makes progress follow
            // dragProgress. On release, the fraction is turned into milliseconds and clamped to
            // the duration, e.g. 0.5 of 7,200,000 ms seeks to 3,600,000 ms. isDragging is cleared
            // only after seekTo, so the next poll reads the new position.
            Slider(
                value = progress,
                onValueChange = { value ->
                    isDragging = true
                    dragProgress = value.coerceIn(0f, 1f)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = SliderDefaults.colors(
                    thumbColor = Color(0xFF81D4FA),
                    activeTrackColor = Color(0xFF81D4FA),
                    inactiveTrackColor = Color.White.copy(alpha = 0.25f),
                ),
                onValueChangeFinished = {
                    val seekMs = (dragProgress * durationMs).toLong().coerceIn(0L, durationMs)
                    player.seekTo(seekMs)
                    isDragging = false
                },
            )

            // positionLabelFormat receives the current and total times as formatted strings.
            val positionText = String.format(
                positionLabelFormat,
                formatPlaybackTime(displayPositionMs),
                formatPlaybackTime(durationMs),
            )
            Text(
                text = positionText,
                color = Color.White.copy(alpha = 0.9f),
                style = MaterialTheme.typography.labelSmall,
            )

            if (loopControlsVisible) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The non-null assertions here and on onClearLoop hold because
                    // loopControlsVisible was true only with every loop callback present. Each
                    // point button turns the accent colour once its point is set.
                    OutlinedButton(
                        onClick = onMarkPointA!!,
                        modifier = Modifier.semantics { contentDescription = loopPointALabel },
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = if (loopPointAms != null) Color(0xFF81D4FA) else Color.White,
                        ),
                    ) {
                        Text(loopPointALabel)
                    }
                    OutlinedButton(
                        onClick = onMarkPointB!!,
                        modifier = Modifier.semantics { contentDescription = loopPointBLabel },
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = if (loopPointBms != null) Color(0xFF81D4FA) else Color.White,
                        ),
                    ) {
                        Text(loopPointBLabel)
                    }
                    // The chip sends the inverse of loopEnabled and does not change its own state,
                    // so the parent must pass the new value back for the selection to change.
                    FilterChip(
                        selected = loopEnabled,
                        onClick = { onLoopEnabledChange?.invoke(!loopEnabled) },
                        label = { Text(loopAbLabel) },
                        enabled = loopReady,
                        colors = FilterChipDefaults.filterChipColors(
                            labelColor = Color.White.copy(alpha = 0.85f),
                            selectedContainerColor = Color(0xFF81D4FA).copy(alpha = 0.35f),
                            selectedLabelColor = Color.White,
                        ),
                    )
                    // Clear appears as soon as either loop point exists, so a half-set loop can
                    // still be removed.
                    if (loopPointAms != null || loopPointBms != null) {
                        TextButton(onClick = onClearLoop!!) {
                            Text(loopClearLabel, color = Color.White.copy(alpha = 0.85f))
                        }
                    }
                    if (onDownload != null) {
                        // Any download state without an error counts as in progress. A state
                        // carrying an error shows the Download button again.
                        val isDownloading = downloadState != null && downloadState.error == null
                        if (isDownloading) {
                            Text(
                                text = "$catchupDownloadingLabel ${downloadState.progressPercent}%",
                                color = Color.White.copy(alpha = 0.85f),
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // Without onCancelDownload, only the progress text is shown.
                            if (onCancelDownload != null) {
                                TextButton(onClick = onCancelDownload) {
                                    Text(stringResource(android.R.string.cancel))
                                }
                            }
                        } else {
                            OutlinedButton(
                                onClick = onDownload,
                                modifier = Modifier.semantics { contentDescription = catchupDownloadLabel },
                                colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = Color.White,
                                ),
                            ) {
                                Text(catchupDownloadLabel)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Truncates to whole seconds and shows hours only when non-zero: 3,725,000 ms is 3725 s, giving
 * "1:02:05", while 65,000 ms gives "01:05". Negative input clamps to "00:00". String.format uses
 * the default locale for the digits.
 */
private fun formatPlaybackTime(totalMs: Long): String {
    val totalSeconds = (totalMs / 1000L).coerceAtLeast(0L)
    val hours = totalSeconds / 3600L
    val minutes = (totalSeconds % 3600L) / 60L
    val seconds = totalSeconds % 60L
    return if (hours > 0L) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}
