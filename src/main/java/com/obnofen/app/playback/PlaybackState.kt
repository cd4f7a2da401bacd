/*
 * Holds process-wide playback status in one shared object. Playing and PiP flags are Compose
 * state, so readers in composition recompose when they change. The remaining fields are plain
 * @Volatile values, so other threads see each new write, but they trigger no recomposition.
 */
package com.obnofen.app.playback

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.obnofen.shared.settings.AppParitySettings

object PlaybackState {
    val isPlayingState: MutableState<Boolean> = mutableStateOf(false)
    var isPlaying: Boolean
        get() = isPlayingState.value
        set(value) {
            isPlayingState.value = value
        }

    val isInPipModeState: MutableState<Boolean> = mutableStateOf(false)
    var isInPipMode: Boolean
        get() = isInPipModeState.value
        set(value) {
            isInPipModeState.value = value
        }

    @Volatile
    var autoPipOnLeave: Boolean = true

    @Volatile
    var lowLatencyHlsEnabled: Boolean = false

    @Volatile
    var channelTitle: String? = null

    @Volatile
    var channelArtworkUri: Uri? = null

    @Volatile
    var contentFrameRate: Float = 0f

    @Volatile
    var contentVideoWidth: Int = 0

    @Volatile
    var contentVideoHeight: Int = 0

    @Volatile
    var droppedVideoFrames: Long = 0L

    @Volatile
    var bandwidthEstimateKbps: Int? = null

    /** Active stream User-Agent. */
    @Volatile
    var streamUserAgent: String = "OBNOFEN/1.0"

    @Volatile
    var parity: AppParitySettings = AppParitySettings()

    /**
     * Clears only the quality counters. Frame rate and video size stay until they are overwritten.
     */
    fun resetStreamQualityStats() {
        droppedVideoFrames = 0L
        bandwidthEstimateKbps = null
    }

    /**
     * A non-blank trimmed stream User-Agent wins. A blank one, such as "  ", falls back to the
     * parity setting with the default value.
     */
    fun resolvedUserAgent(): String =
        streamUserAgent.trim().ifBlank { parity.resolvedUserAgent("OBNOFEN/1.0") }
}
