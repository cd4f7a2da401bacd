/*
 * Builds a catchup stream URL for an EPG programme from the playlist's type and credentials,
 * returning null when the builder gives none.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.playback.CatchupUrlBuilder

/**
 * The portal URL falls back to playlist.url when server is blank, and programme start and stop
 * times pass through in milliseconds.
 */
internal fun resolveCatchupStreamUrl(playlist: Playlist, channel: Channel, program: EpgProgram): String? =
    CatchupUrlBuilder.buildCatchupUrl(
        playlist.type,
        channel,
        program.startMs,
        program.stopMs,
        server = playlist.server,
        username = playlist.username,
        password = playlist.password,
        portalUrl = playlist.server.ifBlank { playlist.url },
        macAddress = playlist.macAddress,
    )
