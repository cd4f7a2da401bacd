package com.obnofen.app.data.local

/**
 * Pairs a playlist with one group name; nothing here prevents duplicates.
 */
data class KidsAllowedGroupEntity(
    val playlistId: String,
    val groupName: String
)
