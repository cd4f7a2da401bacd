package com.obnofen.app.playback

/**
 * The defaults describe the idle state, with no start time or channel.
 */
data class StreamRecordingState(
    val isRecording: Boolean = false,
    val startedAtMs: Long = 0L,
    val channelName: String = "",
)
