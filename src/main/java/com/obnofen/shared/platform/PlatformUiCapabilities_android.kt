/*
 * Android value of the shared flag, turning off the bottom-bar volume control.
 */
package com.obnofen.shared.platform

internal actual val showBottomBarVolumeControl: Boolean = false
