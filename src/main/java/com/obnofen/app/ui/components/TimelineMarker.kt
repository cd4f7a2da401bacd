package com.obnofen.app.ui.components

/** One scrubber marker. */
data class TimelineMarker(
    val positionMs: Long,
    val imageUrl: String? = null,
)
