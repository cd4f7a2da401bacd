package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

/**
 * Sincroniza as preferências do usuário:
 *  • Bouquets ocultos (categorias que ele esconde)
 *  • Controle parental (modo infantil + grupos permitidos)
 */
object UserPrefsSync {

    /**
     * A missing categoryName decodes as an empty string.
     */
    @Serializable
    data class HiddenBouquetDto(
        val playlistId: String,
        val categoryId: String,
        val categoryName: String = "",
    )

    @Serializable
    data class KidsAllowedGroupDto(
        val playlistId: String,
        val groupName: String,
    )

    /**
     * With both defaults, an empty object decodes as kids mode off with no allowed groups.
     */
    @Serializable
    data class KidsProfileDto(
        val enabled: Boolean = false,
        val allowedGroups: List<KidsAllowedGroupDto> = emptyList(),
    )

}
