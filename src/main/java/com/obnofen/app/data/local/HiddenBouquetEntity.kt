/*
 * Room row recording one hidden category per playlist, keyed by playlist and category id, with the
 * category name stored alongside.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "hidden_bouquets", primaryKeys = ["playlist_id", "category_id"])
data class HiddenBouquetEntity(
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    @ColumnInfo(name = "category_id") val categoryId: String,
    val categoryName: String
)
