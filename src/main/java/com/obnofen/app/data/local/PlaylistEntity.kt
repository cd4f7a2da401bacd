/*
 * Room row for one playlist source; optionsJson defaults to the text "{}". LocalStore converts
 * rows with toModel and toEntity, handing them the vault's decrypt or encrypt.
 */
package com.obnofen.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey val id: String,
    val name: String,
    val type: String,
    val url: String,
    val server: String,
    val username: String,
    val password: String,
    val macAddress: String,
    val epgUrl: String,
    val optionsJson: String = "{}",
)
