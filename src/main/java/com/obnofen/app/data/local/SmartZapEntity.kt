/*
 * Room row counting channel tunes; the four-column key allows one row per profile, playlist,
 * channel and hour of day.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo

import androidx.room.Entity

@Entity(
    tableName = "smart_zap",
    primaryKeys = ["profile_id", "playlist_id", "channel_id", "hour_of_day"]
)
/**
 * tuneCount and lastTunedMs are stored under the columns watch_count and updated_at_ms, which SQL
 * queries must use.
 */
data class SmartZapEntity(
    @ColumnInfo(name = "profile_id") val profileId: String = "default",   // stats de zapping par profil
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    @ColumnInfo(name = "channel_id") val channelId: String,
    val channelName: String,
    @ColumnInfo(name = "hour_of_day") val hourOfDay: Int,
    @ColumnInfo(name = "watch_count") val tuneCount: Int,
    @ColumnInfo(name = "updated_at_ms") val lastTunedMs: Long,
    val score: Double = 0.0
)
