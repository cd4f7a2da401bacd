/*
 * Converts playlists between the app model and the shared model by copying each field one to one,
 * with list helpers that map every element. The type enum is matched by constant name, so valueOf
 * throws IllegalArgumentException if a name exists on one side only.
 */
package com.obnofen.app.data.backup

import com.obnofen.app.data.model.Playlist
import com.obnofen.shared.model.Playlist as SharedPlaylist
import com.obnofen.shared.model.PlaylistType as SharedPlaylistType

fun List<Playlist>.toSharedPlaylists(): List<SharedPlaylist> = map { it.toSharedPlaylist() }

fun List<SharedPlaylist>.toAppPlaylists(): List<Playlist> = map { it.toAppPlaylist() }

private fun Playlist.toSharedPlaylist(): SharedPlaylist = SharedPlaylist(
    id = id,
    name = name,
    type = SharedPlaylistType.valueOf(type.name),
    url = url,
    server = server,
    username = username,
    password = password,
    macAddress = macAddress,
    epgUrl = epgUrl,
    optionsJson = optionsJson
)

private fun SharedPlaylist.toAppPlaylist(): Playlist = Playlist(
    id = id,
    name = name,
    type = com.obnofen.app.data.model.PlaylistType.valueOf(type.name),
    url = url,
    server = server,
    username = username,
    password = password,
    macAddress = macAddress,
    epgUrl = epgUrl,
    optionsJson = optionsJson
)
