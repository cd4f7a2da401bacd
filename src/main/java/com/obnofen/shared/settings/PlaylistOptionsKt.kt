/*
 * Each read of options decodes the stored JSON anew, falling back to defaults when it is blank or
 * malformed.
 */
@file:JvmName("PlaylistOptionsKt")

package com.obnofen.shared.settings

import com.obnofen.shared.model.Playlist

/** Convenience accessors on [Playlist]. */
val Playlist.options: PlaylistOptions
    get() = PlaylistOptions.decode(optionsJson)

/**
 * The receiver is left unchanged; only the returned copy carries the encoded options.
 */
fun Playlist.withOptions(options: PlaylistOptions): Playlist =
    copy(optionsJson = PlaylistOptions.encode(options))
