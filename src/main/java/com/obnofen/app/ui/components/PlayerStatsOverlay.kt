/*
 * Shows a small translucent panel of playback statistics for a Media3 Player and refreshes it by
 * polling. A LaunchedEffect keyed on the player calls readPlayerStats every half second and stores
 * the snapshot in Compose state, which recomposes the column of text rows. readPlayerStats uses
 * selectedFormat to find the video and audio formats, then turns them into display values with
 * formatCodec and formatBitrateKbps. A row is left out when all of its values are unknown, and any
 * single unknown value shows as "-".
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
import kotlinx.coroutines.delay
import java.util.Locale

private const val STATS_POLL_MS = 500L

@Composable
fun PlayerStatsOverlay(
    player: Player,
    modifier: Modifier = Modifier
) {
    // Keyed on the player, so a different player gets a fresh snapshot at once rather than keeping
    // the old values until the next poll.
    var stats by remember(player) { mutableStateOf(readPlayerStats(player)) }

    // Changing the player or leaving composition cancels this loop at its delay. The first pass
    // reads again immediately, then every 500 ms.
    LaunchedEffect(player) {
        while (true) {
            stats = readPlayerStats(player)
            delay(STATS_POLL_MS)
        }
    }

    Column(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.65f), RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 6.dp)
    ) {
        stats.videoResolution?.let {
            Text(
                text = stringResource(R.string.player_stats_video, it),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall
            )
        }

        // Shows the row if either value is known. For example, codec "AVC" with no bitrate renders
        // as "AVC" and "-".
        if (stats.videoCodec != null || stats.videoBitrateKbps != null) {
            Text(
                text = stringResource(
                    R.string.player_stats_video_codec_bitrate,
                    stats.videoCodec ?: "-",
                    stats.videoBitrateKbps?.toString() ?: "-"
                ),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall
            )
        }

        if (
            stats.audioCodec != null ||
            stats.audioChannels != null ||
            stats.audioBitrateKbps != null
        ) {
            Text(
                text = stringResource(
                    R.string.player_stats_audio,
                    stats.audioCodec ?: "-",
                    stats.audioChannels?.toString() ?: "-",
                    stats.audioBitrateKbps?.toString() ?: "-"
                ),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall
            )
        }

        Text(
            text = stringResource(R.string.player_stats_buffer, stats.bufferedDurationMs),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

private fun readPlayerStats(player: Player): PlayerStatsSnapshot {
    val tracks = player.currentTracks
    val videoFormat = selectedFormat(tracks, C.TRACK_TYPE_VIDEO)
    val audioFormat = selectedFormat(tracks, C.TRACK_TYPE_AUDIO)
    val videoSize = player.videoSize

    // Each dimension falls back to player.videoSize separately. A format width of -1 (NO_VALUE)
    // with a 1920x1080 video size gives "1920x1080".
    val width = videoFormat?.width?.takeIf { it > 0 } ?: videoSize.width
    val height = videoFormat?.height?.takeIf { it > 0 } ?: videoSize.height
    val videoResolution = if (width > 0 && height > 0) {
        "${width}x$height"
    } else {
        null
    }

    // The buffered duration is clamped at zero, so a buffered position behind the current position
    // never shows as negative.
    return PlayerStatsSnapshot(
        videoResolution = videoResolution,
        videoCodec = formatCodec(videoFormat),
        videoBitrateKbps = formatBitrateKbps(videoFormat),
        audioCodec = formatCodec(audioFormat),
        audioChannels = audioFormat?.channelCount?.takeIf { it > 0 },
        audioBitrateKbps = formatBitrateKbps(audioFormat),
        bufferedDurationMs = (player.bufferedPosition - player.currentPosition).coerceAtLeast(0L)
    )
}

/**
 * Scans groups in order and returns the first selected track of the type. If none is selected, it
 * returns the first supported track, and null if the type is absent.
 */
private fun selectedFormat(tracks: Tracks, trackType: Int): Format? {
    for (group in tracks.groups) {
        if (group.type != trackType) continue
        for (trackIndex in 0 until group.length) {
            if (group.isTrackSelected(trackIndex)) return group.getTrackFormat(trackIndex)
        }
    }

    // No selected track of this type: fall back to the first supported one.
    for (group in tracks.groups) {
        if (group.type != trackType) continue
        for (trackIndex in 0 until group.length) {
            if (group.isTrackSupported(trackIndex)) return group.getTrackFormat(trackIndex)
        }
    }
    return null
}

private fun formatCodec(format: Format?): String? {
    // Keeps the MIME subtype and upper-cases it with Locale.ROOT so the device language cannot
    // change it. For example, "video/avc" becomes "AVC".
    return format
        ?.sampleMimeType
        ?.substringAfter('/')
        ?.uppercase(Locale.ROOT)
}

private fun formatBitrateKbps(format: Format?): Int? {
    val rawBitrate = format?.bitrate ?: return null
    if (rawBitrate == Format.NO_VALUE || rawBitrate <= 0) return null
    // Integer division truncates, so 2,500,000 bps becomes 2500. The floor of 1 keeps a 1–999 bps
    // value from showing as 0.
    return (rawBitrate / 1000).coerceAtLeast(1)
}
