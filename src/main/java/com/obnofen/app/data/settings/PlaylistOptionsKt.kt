/*
 * Exposes playlist options decoded afresh from optionsJson on each read, and withOptions returns a
 * re-encoded copy.
 */
@file:JvmName("PlaylistOptionsKt")

package com.obnofen.app.data.settings

import com.obnofen.app.data.model.Playlist

val Playlist.options: PlaylistOptions
    get() = PlaylistOptions.decode(optionsJson)

fun Playlist.withOptions(options: PlaylistOptions): Playlist =
    copy(optionsJson = PlaylistOptions.encode(options))
