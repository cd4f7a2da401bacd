/*
 * Sets the player error to the missing-URL message for a blank stream URL, and clears it
 * otherwise.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableState

internal suspend fun updatePlayerError(
    streamUrl: String,
    noStreamUrlMessage: String?,
    playerError: MutableState<String?>,
) {
    playerError.value = if (streamUrl.isBlank()) noStreamUrlMessage else null
}
