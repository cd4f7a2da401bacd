/*
 * Builds Playlist records for M3U, Xtream and Stalker sources from user input, giving each a new
 * random id. Text inputs are trimmed, except the Xtream password, which is stored as given.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.Playlist
import com.obnofen.shared.model.PlaylistType
import kotlin.random.Random

object ManualPlaylistFactory {

    fun createM3u(name: String, url: String, epgUrl: String = ""): Playlist =
        Playlist(
            id = newId(),
            name = name.trim(),
            type = PlaylistType.M3U_URL,
            url = url.trim(),
            epgUrl = epgUrl.trim(),
        )

    fun createXtream(name: String, server: String, username: String, password: String, epgUrl: String = ""): Playlist =
        Playlist(
            id = newId(),
            name = name.trim(),
            type = PlaylistType.XTREAM,
            server = server.trim(),
            username = username.trim(),
            password = password,
            epgUrl = epgUrl.trim(),
        )

    /**
     * The portal URL is stored in the server field.
     */
    fun createStalker(name: String, portalUrl: String, macAddress: String, epgUrl: String = ""): Playlist =
        Playlist(
            id = newId(),
            name = name.trim(),
            type = PlaylistType.STALKER,
            server = portalUrl.trim(),
            macAddress = macAddress.trim(),
            epgUrl = epgUrl.trim(),
        )

    /**
     * Joins two random 64-bit values written in hex. Negative values keep their minus sign, so the
     * length varies: 255 and -1 give "ff-1".
     */
    private fun newId(): String {
        val first = Random.nextLong().toString(16)
        val second = Random.nextLong().toString(16)
        return first + second
    }
}
