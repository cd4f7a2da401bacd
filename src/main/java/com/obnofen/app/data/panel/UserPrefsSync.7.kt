package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

/**
 * Defaults let payloads lacking channelIds, sortOrder or hidden still decode into CustomGroupDto.
 */
object UserPrefsSync {

    // ---- wire types (serialized with field-name keys) ----

    @Serializable
    data class CustomGroupDto(
        val id: String,
        val playlistId: String,
        val name: String,
        val channelIds: List<String> = emptyList(),
        val sortOrder: Int = 0,
        val hidden: Boolean = false,
    )
}
