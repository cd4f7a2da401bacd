package com.obnofen.app.data.local

import androidx.room.Entity

/**
 * Composite key keeps one row per profile, playlist, channel and hour of day.
 */
@Entity(
    tableName = "smart_zap_patterns",
    primaryKeys = ["profileId", "playlistId", "channelId", "hourOfDay"]
)
data class SmartZapEntity(
    val profileId: String = "default",   // stats de zapping par profil
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val hourOfDay: Int,
    val tuneCount: Int,
    val lastTunedMs: Long
)
