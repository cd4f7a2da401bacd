/*
 * Requests focus on the given focus requester only when zapping is enabled.
 */
package com.obnofen.app.ui.screens

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestZapFocus(
    zappingEnabled: Boolean,
    focusRequester: FocusRequester,
) {
    if (zappingEnabled) {
        focusRequester.requestFocus()
    }
}
