package com.obnofen.app.data.local

/**
 * Stores the category name alongside its id for each playlist.
 */
data class HiddenBouquetEntity(
    val playlistId: String,
    val categoryId: String,
    val categoryName: String
)
