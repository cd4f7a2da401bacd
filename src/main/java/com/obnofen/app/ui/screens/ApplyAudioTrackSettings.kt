/*
 * Copies the audio offset from the parity settings into shared playback state even when there is
 * no player, then, if one exists, rebuilds its track selection parameters from those settings.
 */
package com.obnofen.app.ui.screens

import androidx.media3.common.Player
import com.obnofen.app.playback.AudioOffsetState
import com.obnofen.app.playback.PlaybackParity
import com.obnofen.shared.settings.AppParitySettings

private suspend fun applyAudioTrackSettings(parity: AppParitySettings, activePlayer: Player?) {
    AudioOffsetState.offsetMs = parity.audioOffsetMs
    val player = activePlayer ?: return
    player.trackSelectionParameters =
        PlaybackParity.applyAudioTrackPreferences(player.trackSelectionParameters, parity)
}
