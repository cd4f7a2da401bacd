/*
 * Room entity for a named channel group within a playlist, storing member IDs as JSON text decoded
 * and encoded through CustomGroupChannels.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "custom_groups")
data class CustomChannelGroupEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    val name: String,
    /** Channel IDs encoded as a JSON array. */
    val channelIdsJson: String = "[]",
    val sortOrder: Int = 0,
    val hidden: Boolean = false,
) {
    fun channelIds(): List<String> = CustomGroupChannels.decode(channelIdsJson)

    /**
     * Returns a modified copy, leaving the receiver unchanged.
     */
    fun withChannelIds(ids: List<String>): CustomChannelGroupEntity =
        copy(channelIdsJson = CustomGroupChannels.encode(ids))
}
