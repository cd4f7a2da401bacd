/*
 * Forwards each String it receives to the view model's setPlaylistDiffIdB, as a callback.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.ui.ObnofenViewModel

internal class PlaylistDiffIdBSetter(private val receiver: ObnofenViewModel) : (String) -> Unit {
    override fun invoke(s: String) = receiver.setPlaylistDiffIdB(s)
}
