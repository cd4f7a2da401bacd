/*
 * Reports the current channel info OSD visibility to the listener, if one is given.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableState

internal suspend fun notifyChannelInfoOsdVisibility(
    onChannelInfoOsdVisibilityChange: ((Boolean) -> Unit)?,
    showChannelInfoOsd: MutableState<Boolean>,
) {
    onChannelInfoOsdVisibilityChange?.invoke(showChannelInfoOsd.value)
}
