package com.obnofen.shared.profile

import kotlinx.serialization.Serializable

/** One desktop profile: its id, display name, badge colour (ARGB) and creation time. */
@Serializable
data class DesktopProfile(
    val id: String,
    val name: String,
    val colorArgb: Int,
    val createdAtEpochMs: Long,
)
