package com.obnofen.app.data.local

import androidx.room.Entity

/**
 * Composite key: each group name is locked at most once per playlist.
 */
@Entity(
    tableName = "locked_group",
    primaryKeys = ["playlistId", "groupName"],
)
data class LockedGroupEntity(
    val playlistId: String,
    val groupName: String,
)
