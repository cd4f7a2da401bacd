/*
 * Holds one display mode's id, refresh rate and pixel dimensions.
 */
package com.obnofen.app.playback

data class DisplayModeInfo(
    val modeId: Int,
    val refreshRate: Float,
    val width: Int,
    val height: Int,
)
