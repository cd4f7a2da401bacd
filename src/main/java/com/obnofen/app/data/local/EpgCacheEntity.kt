/*
 * Room table row holding one cached JSON payload per playlist id, the primary key, plus when it
 * was cached.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "epg_cache")
data class EpgCacheEntity(
    @PrimaryKey @ColumnInfo(name = "playlist_id") val playlistId: String,
    val jsonPayload: String,
    val cachedAtMs: Long
)
