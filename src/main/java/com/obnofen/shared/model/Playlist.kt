/*
 * A serializable record of one playlist source.
 */
package com.obnofen.shared.model

import kotlinx.serialization.Serializable

/**
 * A missing key decodes to its default, so a stored playlist needs only id, name and type.
 */
@Serializable
data class Playlist(
    val id: String,
    val name: String,
    val type: PlaylistType,
    val url: String = "",
    val server: String = "",
    val username: String = "",
    val password: String = "",
    val macAddress: String = "",
    val epgUrl: String = "",
    val optionsJson: String = "{}"
)
