/*
 * Panel announcements payload, where an absent field decodes as an empty list.
 */
package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

@Serializable
data class AnnouncementsResponseDto(
    val announcements: List<PanelAnnouncement> = emptyList(),
)
