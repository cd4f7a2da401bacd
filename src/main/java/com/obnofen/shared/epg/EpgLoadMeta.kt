package com.obnofen.shared.epg

import com.obnofen.shared.model.EpgProgram

/**
 * Programs plus an optional display-name index per XML channel id, empty by default.
 */
internal data class EpgLoadMeta(
    val programs: List<EpgProgram>,
    /** XML channel id -> display-name keys for that channel. */
    val displayNameKeysByXmlId: Map<String, Set<String>> = emptyMap(),
)
