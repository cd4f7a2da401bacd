/*
 * Polls playback every half second until it reports a video size. Then it sends width, height and
 * frame rate to the quality callback once, and hands the current player view to the thumbnail
 * callback. The loop also stops when the caller's scope is cancelled.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.ui.PlayerView
import com.obnofen.app.playback.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.reportStreamQuality(
    onStreamQualityUpdate: ((Int, Int, Float) -> Unit)?,
    onHealthThumbnailCapture: (suspend (PlayerView) -> Unit)?,
    playerViewRef: MutableState<PlayerView?>,
) {
    // With neither callback there is nothing to report, so no polling starts.
    if (onStreamQualityUpdate == null && onHealthThumbnailCapture == null) return

    // Poll until the stream reports its video size, then report once.
    while (isActive) {
        val width = PlaybackState.contentVideoWidth
        val height = PlaybackState.contentVideoHeight
        if (width > 0 && height > 0) {
            onStreamQualityUpdate?.invoke(width, height, PlaybackState.contentFrameRate)
            val view = playerViewRef.value
            // Without a view the thumbnail is skipped, but the size is still reported.
            if (view != null) {
                onHealthThumbnailCapture?.invoke(view)
            }
            break
        }
        delay(500)
    }
}
