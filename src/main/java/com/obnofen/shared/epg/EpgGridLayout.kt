package com.obnofen.shared.epg

internal data class EpgGridLayout(
    val viewportWidthPx: Float,
    val timelineWidthPx: Float,
    val pxPerMinute: Float,
) {
    val basePxPerMinute: Float get() = pxPerMinute
    /**
     * The 1px slack keeps a timeline that only just fits from counting as scrollable.
     */
    val scrollable: Boolean get() = timelineWidthPx > viewportWidthPx + 1f
}
