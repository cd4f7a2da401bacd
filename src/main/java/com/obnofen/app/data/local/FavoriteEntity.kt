package com.obnofen.app.data.local

/**
 * A favorite created without a profile id belongs to the default profile.
 */
data class FavoriteEntity(
    val profileId: String = LocalProfileEntity.DEFAULT_ID,
    val channelId: String,
    val playlistId: String,
    val channelName: String,
    val addedAt: Long
)
