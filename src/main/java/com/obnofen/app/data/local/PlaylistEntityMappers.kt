/*
 * Maps between the stored PlaylistEntity and the Playlist model; password and MAC address go
 * through the caller's encrypt and decrypt functions, and every other field is copied as it is.
 */
package com.obnofen.app.data.local

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType

/**
 * valueOf throws IllegalArgumentException when the stored type matches no PlaylistType name.
 */
fun PlaylistEntity.toModel(decrypt: (String) -> String): Playlist = Playlist(
    id = id,
    name = name,
    type = PlaylistType.valueOf(type),
    url = url,
    server = server,
    username = username,
    password = decrypt(password),
    macAddress = decrypt(macAddress),
    epgUrl = epgUrl,
    optionsJson = optionsJson.ifBlank { "{}" }
)

/**
 * Blank or whitespace-only options are stored as "{}", matching what toModel returns for them.
 */
fun Playlist.toEntity(encrypt: (String) -> String): PlaylistEntity = PlaylistEntity(
    id = id,
    name = name,
    type = type.name,
    url = url,
    server = server,
    username = username,
    password = encrypt(password),
    macAddress = encrypt(macAddress),
    epgUrl = epgUrl,
    optionsJson = optionsJson.ifBlank { "{}" }
)
