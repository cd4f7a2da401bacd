package com.obnofen.app.ui.components

/** One reading of the player's stats, as PlayerStatsOverlay shows them; null means unknown. */
internal data class PlayerStatsSnapshot(
    val videoResolution: String?,
    val videoCodec: String?,
    val videoBitrateKbps: Int?,
    val audioCodec: String?,
    val audioChannels: Int?,
    val audioBitrateKbps: Int?,
    val bufferedDurationMs: Long,
)
