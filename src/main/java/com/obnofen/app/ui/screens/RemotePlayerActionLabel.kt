/*
 * Gives each RemotePlayerAction a label for settings. Six actions map to localized string
 * resources. The when has no else branch, so adding an action means adding a branch here.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obnofen.app.R
import com.obnofen.shared.settings.RemotePlayerAction

@Composable
internal fun remotePlayerActionLabel(action: RemotePlayerAction): String = when (action) {
    RemotePlayerAction.DEFAULT -> stringResource(R.string.settings_remote_default)
    RemotePlayerAction.GUIDE -> stringResource(R.string.epg_guide)
    RemotePlayerAction.INFO -> stringResource(R.string.settings_remote_info)
    RemotePlayerAction.RECORD -> stringResource(R.string.record_stream)
    RemotePlayerAction.MULTI_VIEW -> stringResource(R.string.multiview)
    RemotePlayerAction.FAVORITE -> stringResource(R.string.favorites)
    // These eight actions have no string resource and show their enum constant name untranslated,
    // e.g. CHANNEL_UP shows as "CHANNEL_UP".
    RemotePlayerAction.CHANNEL_UP,
    RemotePlayerAction.CHANNEL_DOWN,
    RemotePlayerAction.PLAY_PAUSE,
    RemotePlayerAction.SEEK_FORWARD,
    RemotePlayerAction.SEEK_BACK,
    RemotePlayerAction.AUDIO,
    RemotePlayerAction.SUBTITLE,
    RemotePlayerAction.MENU -> action.name
}
