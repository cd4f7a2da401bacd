package com.obnofen.shared.epg

/** Slot na linii czasu okna EPG. */
data class EpgTimelineSlot(
    val startMs: Long,
    val stopMs: Long,
    val label: String,
)
