/*
 * Maps a key-down event in the EPG guide to a RemotePlayerAction via parity.guideActionForKey and
 * acts on the selected channel and program through the view model. The Boolean result tells the
 * caller whether the key was consumed. Actions that need a selection mostly report false when the
 * selection is missing.
 */
package com.obnofen.app.ui.components

import android.view.KeyEvent
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.playback.canRecord
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.settings.RemotePlayerAction

fun handleEpgGuideRemoteKey(
    event: KeyEvent,
    parity: AppParitySettings,
    viewModel: ObnofenViewModel,
    selectedChannel: Channel?,
    selectedProgram: EpgProgram?,
    onOpenGlobalSearch: () -> Unit,
    onCloseGuide: () -> Unit
): Boolean {
    // Key-up and other event actions are never consumed here.
    if (event.action != KeyEvent.ACTION_DOWN) return false
    return when (parity.guideActionForKey(event.keyCode)) {
        RemotePlayerAction.GUIDE -> {
            onCloseGuide()
            true
        }
        // INFO is consumed even when nothing is selected, so the key does nothing else in the
        // guide.
        RemotePlayerAction.INFO -> {
            val channel = selectedChannel
            val program = selectedProgram
            if (channel != null && program != null) {
                viewModel.selectEpgPreview(channel, program)
            }
            true
        }
        RemotePlayerAction.FAVORITE -> {
            // Consumed only when a channel is selected and toggleFavorite's result is non-null.
            selectedChannel?.let { viewModel.toggleFavorite(it) } != null
        }
        RemotePlayerAction.RECORD -> {
            val channel = selectedChannel
            val program = selectedProgram
            // A recording is scheduled only when the channel passes canRecord().
            if (channel != null && program != null && channel.canRecord()) {
                viewModel.scheduleProgramRecording(
                    channel,
                    program.title,
                    program.startMs,
                    program.stopMs
                )
            }
            // The key is still consumed when channel and program are selected but the channel
            // cannot record.
            channel != null && program != null
        }
        RemotePlayerAction.PLAY_PAUSE -> {
            val channel = selectedChannel
            val program = selectedProgram
            if (channel != null && program != null) {
                // Tunes to the selected program; with either selection missing, the key falls
                // through.
                viewModel.tuneEpgProgram(channel, program)
            }
            channel != null && program != null
        }
        // These actions, and keys bound to none, return false so the caller's own key handling still applies.
        RemotePlayerAction.DEFAULT,
        RemotePlayerAction.CHANNEL_UP,
        RemotePlayerAction.CHANNEL_DOWN,
        RemotePlayerAction.SEEK_FORWARD,
        RemotePlayerAction.SEEK_BACK,
        RemotePlayerAction.AUDIO,
        RemotePlayerAction.SUBTITLE,
        RemotePlayerAction.MENU,
        RemotePlayerAction.MULTI_VIEW,
        null -> false
    }
}
