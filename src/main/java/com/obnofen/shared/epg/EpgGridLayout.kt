/*
 * Sizes the guide timeline against the viewport and turns a horizontal scroll offset into the
 * start time shown at the viewport's left edge.
 */
package com.obnofen.shared.epg

data class EpgGridLayout(
    val viewportWidthPx: Float,
    val timelineWidthPx: Float,
    val pxPerMinute: Float,
) {
    val basePxPerMinute: Float get() = pxPerMinute
    /**
     * The extra pixel keeps rounding noise from marking an equal-width timeline as scrollable.
     */
    val scrollable: Boolean get() = timelineWidthPx > viewportWidthPx + 1f

    /** Viewport start time for a scroll position, kept inside the window's scroll range. */
    fun viewportStartForScroll(windowStartMs: Long, pxPerMinute: Float, scrollPx: Int, windowStopMs: Long): Long =
        EpgTimeline.clampViewportStartMs(
            EpgTimeline.scrollPxToViewportStartMs(scrollPx.toFloat(), windowStartMs, pxPerMinute),
            windowStartMs,
            windowStopMs,
            viewportWidthPx,
            pxPerMinute,
        )
}
