/*
 * Saves an audio language choice for the selected channel when channel memory applies, and
 * otherwise as a playlist-wide setting.
 */
package com.obnofen.app.ui

internal suspend fun ObnofenViewModel.saveAudioPreference(
    state: ObnofenUiState,
    playlistId: String,
    langCode: String,
) {
    if (state.rememberChannelAudioEnabled && shouldRememberChannelAudio(state)) {
        // A missing channel or channel id returns without saving anything, not even the
        // playlist-wide fallback.
        val channel = state.selectedChannel ?: return
        val channelId = channel.id ?: return
        store.setChannelAudioPreference(playlistId, channelId, langCode)
        pushPrefsDebounced()
    } else {
        store.setSetting(ObnofenViewModel.audioPreferenceKey(playlistId), langCode)
        pushPrefsDebounced()
    }
}
