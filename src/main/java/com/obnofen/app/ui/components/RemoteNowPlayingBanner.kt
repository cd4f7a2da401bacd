/*
 * Shows a full-width strip saying that playback is running on another device, with a button that
 * passes the tap to the caller's onSwitch callback. The message comes from a string resource
 * filled with a short device label and the channel name, or the channel id when the name is blank.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.ui.RemoteNowPlaying

@Composable
fun RemoteNowPlayingBanner(
    remoteNowPlaying: RemoteNowPlaying,
    onSwitch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // takeLast(6) keeps at most the last six characters: "tv-living-ab12cd" becomes "ab12cd", and
    // a shorter id stays whole. An empty id gives an empty label, which the text below replaces
    // with "…".
    val deviceLabel = remoteNowPlaying.deviceId.takeLast(6)
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.92f),
        tonalElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // Weight 1f gives the text the width the button leaves free, so a long message wraps
            // instead of pushing the button out.
            Text(
                text = stringResource(
                    R.string.remote_now_playing,
                    deviceLabel.ifBlank { "…" },
                    remoteNowPlaying.channelName.ifBlank { remoteNowPlaying.channelId },
                ),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
            )
            TextButton(onClick = onSwitch) {
                Text(stringResource(R.string.action_switch))
            }
        }
    }
}
