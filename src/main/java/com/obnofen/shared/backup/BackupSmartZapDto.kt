package com.obnofen.shared.backup

import kotlinx.serialization.Serializable

/**
 * Per-channel tune counter for Smart Zap, with the [hourOfDay] it applies to.
 */
@Serializable
data class BackupSmartZapDto(
    val playlistId: String,
    val channelId: String,
    val channelName: String = "",
    val hourOfDay: Int = 0,
    val tuneCount: Int = 0,
    val lastTunedMs: Long = 0,
)
