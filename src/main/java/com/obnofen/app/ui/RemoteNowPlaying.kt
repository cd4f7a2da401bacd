package com.obnofen.app.ui

/** Channel currently playing on a device, as reported remotely. */
data class RemoteNowPlaying(
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val deviceId: String,
    val startedAtMs: Long
)
