package com.obnofen.shared.epg

/** Pozycja klocka na timeline w px. */
data class EpgSpanPositionPx(
    val leftPx: Float,
    val widthPx: Float,
)
