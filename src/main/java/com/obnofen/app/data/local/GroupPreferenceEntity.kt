package com.obnofen.app.data.local

/**
 * A new group preference defaults to visible with sort order zero.
 */
data class GroupPreferenceEntity(
    val playlistId: String,
    val groupName: String,
    val hidden: Boolean = false,
    val sortOrder: Int = 0
)
