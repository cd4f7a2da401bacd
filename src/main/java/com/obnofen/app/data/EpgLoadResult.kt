package com.obnofen.app.data

import com.obnofen.app.data.model.EpgProgram

/**
 * Los programas obtenidos de un documento XMLTV **más** si provinieron del caché local (y la
 * edad de ese caché en ms), y un mapa de identificadores XMLTV → claves de nombres de pantalla.
 */
data class EpgLoadResult(
    val programs: List<EpgProgram>,
    val fromCache: Boolean = false,
    val cacheAgeMs: Long? = null,
    val displayNameKeysByXmlId: Map<String, Set<String>> = emptyMap(),
)
