package com.obnofen.app.data

import com.obnofen.app.data.model.ChannelGroup

/**
 * Categorías de canal de una playlist **más** la URL XMLTV que el servidor haya proporcionado
 * (si la hay).
 *
 * @param groups categorías de canal
 * @param epgUrl URL XMLTV proporcionada por el servidor, o nulo si no hay ninguna
 */
data class ChannelGroupsLoad(
    val groups: List<ChannelGroup>,
    val epgUrl: String? = null,
)
