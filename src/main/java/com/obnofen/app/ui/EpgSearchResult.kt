package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram

/** Listing match for EPG guide search. */
data class EpgSearchResult(
    val channel: Channel,
    val program: EpgProgram
)
