package com.obnofen.app.data.epg

import com.obnofen.app.data.model.EpgProgram

/** Paire de programmes qui se chevauchent sur la même chaîne. */
data class EpgChannelConflict(
    val channelId: String,
    val channelName: String,
    val first: EpgProgram,
    val second: EpgProgram,
)
