package com.obnofen.shared.epg

/** Decyzja layoutu wiersza EPG. */
data class EpgRowLayout(
    val pxPerMinute: Float,
    val crowded: Boolean = false,
)
