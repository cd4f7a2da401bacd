/*
 * Serializable portal record whose type falls back to M3U_URL when omitted.
 */
package com.obnofen.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PortalEntry(
    val id: Int,
    val name: String,
    val url: String,
    val type: PlaylistType = PlaylistType.M3U_URL,
)
