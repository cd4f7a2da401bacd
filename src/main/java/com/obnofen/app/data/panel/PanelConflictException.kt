/*
 * Thrown on a playlist sync conflict, carrying the server's version and its playlists.
 */
package com.obnofen.app.data.panel

import com.obnofen.app.data.model.Playlist

class PanelConflictException(
    val serverVersion: String,
    val serverPlaylists: List<Playlist>,
) : Exception("Playlist sync conflict")
