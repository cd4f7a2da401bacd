/*
 * Clears the last stream failure timestamp by setting it to zero.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.MutableLongState

internal suspend fun resetStreamFailureTime(
    lastStreamFailureAtMs: MutableLongState,
) {
    lastStreamFailureAtMs.longValue = 0L
}
