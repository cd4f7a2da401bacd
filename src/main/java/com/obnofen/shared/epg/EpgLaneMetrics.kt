/*
 * Width and minute scale used to lay out a guide timeline.
 */
package com.obnofen.shared.epg

import androidx.compose.ui.unit.Dp

data class EpgLaneMetrics(
    val timelineWidth: Dp,
    val pxPerMinute: Float,
)
