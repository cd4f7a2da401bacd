/*
 * Room entity for channels stored by hand, keyed per playlist, with toChannel mapping a row to the
 * shared Channel model.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

import com.obnofen.app.data.model.Channel

@Entity(tableName = "custom_m3u_channels", primaryKeys = ["playlist_id", "id"])
data class CustomM3uChannelEntity(
    @ColumnInfo(name = "playlist_id") val playlistId: String,
    @ColumnInfo(name = "id") val channelId: String,
    val name: String,
    val group: String,
    val streamUrl: String,
    val logoUrl: String? = null,
    @ColumnInfo(name = "added_at_ms") val addedAtMs: Long = System.currentTimeMillis(),
) {
    /**
     * A blank group falls back to DEFAULT_GROUP and a blank logo URL becomes null, so callers see
     * one form for missing values.
     */
    fun toChannel(): Channel = Channel(
        id = channelId,
        name = name,
        group = group.ifBlank { DEFAULT_GROUP },
        streamUrl = streamUrl,
        logoUrl = logoUrl?.takeIf { it.isNotBlank() },
    )

    companion object {
        const val CHANNEL_ID_PREFIX = "custom:"
        const val DEFAULT_GROUP = "Inne"
    }
}
