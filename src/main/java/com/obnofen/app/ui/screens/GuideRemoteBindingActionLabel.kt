/*
 * Gives the label for an action bound to a remote key. Some actions get a resource string, and the
 * rest show their enum constant name.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.shared.settings.RemotePlayerAction

@Composable
fun guideRemoteBindingActionLabel(action: RemotePlayerAction): String {
    return when (action) {
        RemotePlayerAction.DEFAULT -> stringResource(R.string.settings_remote_default)
        // GUIDE, RECORD and FAVORITE reuse the strings for the guide, record and favorites
        // features rather than settings_ strings.
        RemotePlayerAction.GUIDE -> stringResource(R.string.epg_guide)
        RemotePlayerAction.INFO -> stringResource(R.string.settings_remote_info)
        RemotePlayerAction.RECORD -> stringResource(R.string.record_stream)
        RemotePlayerAction.FAVORITE -> stringResource(R.string.favorites)
        // PLAY_PAUSE, MENU and any value reaching else show the raw constant name, such as
        // "PLAY_PAUSE", without translation.
        RemotePlayerAction.PLAY_PAUSE,
        RemotePlayerAction.MENU -> action.name
        else -> action.name
    }
}
