package com.obnofen.shared.epg

/** Kanał bez załadowanych programów EPG wraz z ewentualną sugestią mapowania. */
data class EpgUnmappedChannelEntry(
    val channelId: String,
    val channelName: String,
    val currentEpgId: String,
    val suggestedEpgId: String? = null,
    val suggestedProgramCount: Int = 0,
)
