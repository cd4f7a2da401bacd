package com.obnofen.shared.epg

import com.obnofen.shared.model.EpgProgram

/** Tramo EPG: programa o hueco sin datos. */
data class EpgProgramSpan(
    val startMs: Long,
    val stopMs: Long,
    val program: EpgProgram?,
)
