package com.obnofen.app.data.local

/**
 * Saves the channel name and program title next to the ids. Start, end and added times are in
 * milliseconds.
 */
data class EpgFavoriteProgramEntity(
    val id: String,
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val programTitle: String,
    val programStartMs: Long,
    val programEndMs: Long,
    val addedAtMs: Long
)
