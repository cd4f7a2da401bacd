/*
 * Builds the catchup URL for one EPG program by passing its start and stop times and the
 * playlist's type, credentials and MAC address to CatchupUrlBuilder.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.playback.CatchupUrlBuilder
import com.obnofen.shared.catchup.catchupUnavailable

internal fun playCatchupUrl(
    playlist: Playlist,
    channel: Channel,
    program: EpgProgram,
): String {
    // When the builder returns null, catchupUnavailable() supplies the result; the portal URL
    // falls back to the playlist url only when server is blank.
    val base = CatchupUrlBuilder.buildCatchupUrl(
        playlistType = playlist.type,
        channel = channel,
        programStartMs = program.startMs,
        programEndMs = program.stopMs,
        server = playlist.server,
        username = playlist.username,
        password = playlist.password,
        portalUrl = playlist.server.ifBlank { playlist.url },
        macAddress = playlist.macAddress,
    ) ?: catchupUnavailable()
    return base
}
