/*
 * Polls a Media3 Player every 500 ms for resolution, video bitrate, audio codec, buffered duration
 * and dropped frames, and shows them as small white text rows. Both public composables hold a
 * snapshot in state keyed to the player and refresh it in a loop that LaunchedEffect cancels when
 * the player changes or the composable leaves composition. Both then pass the snapshot to one
 * shared private renderer; only the overlay adds a background. Each snapshot tries the selected
 * track format first, then the player's video size or bitrate, then values held in PlaybackState.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import com.obnofen.app.R
import com.obnofen.app.playback.PlaybackState
import kotlinx.coroutines.delay

/**
 * Pause between reads, so the rows refresh at most twice a second.
 */
private const val STATS_POLL_MS = 500L

/**
 * Plain readout of the current stream's resolution, bitrate, audio codec,
 * buffer and dropped frames, polled from [Player] every [STATS_POLL_MS].
 */
@Composable
fun StreamQualitySummary(
    player: Player,
    modifier: Modifier = Modifier,
) {
    // The first read happens during composition, so data shows before the loop's first pass.
    // Keying on player starts a fresh snapshot when the player instance changes.
    var stats by remember(player) { mutableStateOf(readStreamQuality(player)) }

    LaunchedEffect(player) {
        // Runs until its coroutine is cancelled; delay is where that cancellation takes effect.
        while (true) {
            stats = readStreamQuality(player)
            delay(STATS_POLL_MS)
        }
    }

    StreamQualitySummaryContent(stats, modifier)
}

/**
 * Same readout as [StreamQualitySummary], drawn on a translucent black
 * rounded background.
 */
@Composable
fun StreamQualityOverlay(
    player: Player,
    modifier: Modifier = Modifier,
) {
    var stats by remember(player) { mutableStateOf(readStreamQuality(player)) }

    LaunchedEffect(player) {
        while (true) {
            stats = readStreamQuality(player)
            delay(STATS_POLL_MS)
        }
    }

    StreamQualitySummaryContent(
        stats,
        modifier
            .background(Color.Black.copy(alpha = 0.65f), RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 6.dp),
    )
}

@Composable
private fun StreamQualitySummaryContent(
    stats: StreamQualitySnapshot,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
    ) {
        // Resolution, bitrate and codec rows are left out when null, while the buffer and
        // dropped-frame rows always appear.
        stats.resolution?.let {
            Text(
                text = stringResource(R.string.stream_quality_resolution, it),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        stats.videoBitrateLabel?.let {
            Text(
                text = stringResource(R.string.stream_quality_bitrate, it),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        stats.audioCodec?.let {
            Text(
                text = stringResource(R.string.stream_quality_audio_codec, it),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Text(
            text = stringResource(R.string.stream_quality_buffer, stats.bufferedDurationMs),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
        // droppedFrames is a Long and is clamped before it becomes an Int argument, so
        // 3,000,000,000 shows as 2147483647.
        Text(
            text = stringResource(
                R.string.stream_quality_dropped_frames,
                stats.droppedFrames.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
            ),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

private fun readStreamQuality(player: Player): StreamQualitySnapshot {
    val tracks = player.currentTracks
    val videoFormat = tracks.selectedFormat(C.TRACK_TYPE_VIDEO)
    val audioFormat = tracks.selectedFormat(C.TRACK_TYPE_AUDIO)
    val videoSize = player.videoSize
    // A format dimension of zero or below, such as Format.NO_VALUE, falls back to
    // player.videoSize. For example, a width of -1 with a 1920x1080 surface gives "1920x1080".
    val width = videoFormat?.width?.takeIf { it > 0 } ?: videoSize.width
    val height = videoFormat?.height?.takeIf { it > 0 } ?: videoSize.height
    val resolutionFromSurface = if (width > 0 && height > 0) "${width}x$height" else null
    // Used only when neither source gives both dimensions above zero, and both PlaybackState
    // values must be positive.
    val resolution = resolutionFromSurface ?: run {
        val w = PlaybackState.contentVideoWidth?.takeIf { it > 0 }
        val h = PlaybackState.contentVideoHeight?.takeIf { it > 0 }
        if (w != null && h != null) "${w}x$h" else null
    }
    // Bitrate order: the selected format's bitrate, then readBandwidthEstimateKbps, then the
    // PlaybackState estimate.
    val videoBitrate = videoFormat?.formatBitrateKbps()
        ?: player.readBandwidthEstimateKbps()
        ?: PlaybackState.bandwidthEstimateKbps
    return StreamQualitySnapshot(
        resolution = resolution,
        videoBitrateLabel = videoBitrate?.let { "$it kbps" },
        audioCodec = audioFormat?.formatCodec(),
        bufferedDurationMs = (player.bufferedPosition - player.currentPosition).coerceAtLeast(0L),
        droppedFrames = PlaybackState.droppedVideoFrames,
    )
}

private fun Player.readBandwidthEstimateKbps(): Int? {
    val videoFormat = currentTracks.selectedFormat(C.TRACK_TYPE_VIDEO) ?: return null
    val bps = videoFormat.bitrate
    // Integer division truncates, so the minimum of 1 keeps 500 bps from showing as 0.
    return if (bps > 0) (bps / 1000).coerceAtLeast(1) else null
}

/** Selected track of the given type, else the first supported one. */
private fun Tracks.selectedFormat(trackType: Int): Format? {
    // The first pass prefers a selected track, and the second pass takes the first supported one.
    // If no group of that type exists, the result is null.
    groups.forEach { group ->
        if (group.type == trackType) {
            for (index in 0 until group.length) {
                if (group.isTrackSelected(index)) return group.getTrackFormat(index)
            }
        }
    }
    groups.forEach { group ->
        if (group.type == trackType) {
            for (index in 0 until group.length) {
                if (group.isTrackSupported(index)) return group.getTrackFormat(index)
            }
        }
    }
    return null
}

/**
 * The subtype is taken after the slash and uppercased, so "audio/mp4a-latm" becomes "MP4A-LATM". A
 * MIME type without a slash is uppercased whole.
 */
private fun Format.formatCodec(): String? = sampleMimeType
    ?.substringAfter('/')
    ?.uppercase()

/**
 * NO_VALUE and non-positive rates give null, and 2,500,000 bps gives 2500.
 */
private fun Format.formatBitrateKbps(): Int? =
    bitrate.takeIf { it != Format.NO_VALUE && it > 0 }?.div(1000)?.coerceAtLeast(1)
