/*
 * Serializable announcement record; when decoded, a missing createdAt becomes 0.0 and a missing
 * active becomes true.
 */
package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

@Serializable
data class PanelAnnouncement(
    val id: String,
    val title: String,
    val body: String,
    val createdAt: Double = 0.0,
    val active: Boolean = true,
)
