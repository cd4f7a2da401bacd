/*
 * Volume or brightness gesture feedback, each variant carrying a percentage value.
 */
package com.obnofen.app.ui.screens

private sealed interface PlayerGestureIndicator {
    data class Volume(val percent: Int) : PlayerGestureIndicator
    data class Brightness(val percent: Int) : PlayerGestureIndicator
}
