package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

/**
 * Holds sync DTOs; absent channelIds, sortOrder or hidden fields decode to their defaults.
 */
object UserPrefsSync {

    // A custom group: its id, playlist, name, channel ids, sort order and hidden flag.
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
