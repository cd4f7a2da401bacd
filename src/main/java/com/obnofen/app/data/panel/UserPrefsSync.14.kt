package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

object UserPrefsSync {

    // ── Hidden bouquets ─────────────────────────────────────────────────────

    @Serializable
    data class HiddenBouquetDto(
        val playlistId: String,
        val categoryId: String,
        val categoryName: String = "",
    )

    // ── Kids profile ────────────────────────────────────────────────────────

    @Serializable
    data class KidsAllowedGroupDto(
        val playlistId: String,
        val groupName: String,
    )

    /**
     * Both fields have defaults, so a payload without them decodes as a disabled kids profile with
     * no allowed groups.
     */
    @Serializable
    data class KidsProfileDto(
        val enabled: Boolean = false,
        val allowedGroups: List<KidsAllowedGroupDto> = emptyList(),
    )

}
