/*
 * Lists the three playlist source kinds: M3U, Xtream and Stalker.
 */
package com.obnofen.app.ui.screens

private enum class TvAddPlaylistType {
    M3U,
    XTREAM,
    STALKER,
}
