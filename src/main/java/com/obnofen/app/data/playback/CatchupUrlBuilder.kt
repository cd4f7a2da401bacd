/*
 * Turns a programme's start and end times into a catch-up stream URL by choosing a builder from
 * the playlist type. Xtream and Stalker use their protocol clients, creating a default client when
 * none is passed. M3U channels go through the M3U parser. The result is null when no URL can be
 * built.
 */
package com.obnofen.app.data.playback

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.protocol.StalkerClient
import com.obnofen.app.data.protocol.XtreamClient
import java.util.Date

/** Builds catch-up stream URLs for Xtream, Stalker and M3U playlists. */
object CatchupUrlBuilder {

    fun buildCatchupUrl(
        playlistType: PlaylistType,
        channel: Channel,
        programStartMs: Long,
        programEndMs: Long,
        xtreamClient: XtreamClient? = null,
        stalkerClient: StalkerClient? = null,
        m3uCatchupTemplate: String? = null,
        server: String = "",
        username: String = "",
        password: String = "",
        portalUrl: String = "",
        macAddress: String = "",
        nowMs: Long = System.currentTimeMillis(),
    ): String? {
        return when (playlistType) {
            // Xtream gets the length in whole minutes, rounded down and at least 1, so a 90-second
            // programme becomes 1. The stream id falls back to channel.id when xtreamStreamId is
            // null.
            PlaylistType.XTREAM ->
                (xtreamClient ?: XtreamClient()).buildCatchupUrl(
                    server,
                    username,
                    password,
                    channel.xtreamStreamId ?: channel.id,
                    Date(programStartMs),
                    ((programEndMs - programStartMs) / 60000L).toInt().coerceAtLeast(1),
                )
            PlaylistType.STALKER -> {
                val sid = channel.id.removePrefix("stalker-")
                // The id is usable only if it carried the "stalker-" prefix and something follows
                // it. For example, "stalker-42" gives "42", while "42" stays unchanged and yields
                // null.
                if (sid.isBlank() || sid == channel.id) null
                else (stalkerClient ?: StalkerClient()).buildCatchupLink(
                    if (portalUrl.isNotBlank()) portalUrl else server,
                    macAddress,
                    sid,
                    programStartMs,
                    ((programEndMs - programStartMs) / 1000L).toInt().coerceAtLeast(1),
                )
            }
            PlaylistType.M3U_URL -> {
                val catchupChannel =
                    if (m3uCatchupTemplate != null) {
                        // A supplied template replaces catchupSource on a copy, so the caller's
                        // channel is left as is.
                        channel.copy(catchupSource = m3uCatchupTemplate)
                    } else {
                        channel
                    }
                // Returns null when the parser reports that the channel has no catch-up support.
                // Otherwise nowMs is forwarded, and it defaults to the current clock.
                if (!com.obnofen.app.data.protocol.M3uParser.supportsCatchup(catchupChannel)) {
                    null
                } else {
                    com.obnofen.app.data.protocol.M3uParser.buildCatchupUrl(
                        catchupChannel,
                        programStartMs,
                        programEndMs,
                        nowMs,
                    )
                }
            }
        }
    }
}
