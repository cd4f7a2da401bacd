/*
 * Wraps the view model's auto-sync clearing call as a no-argument callback object.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.ui.ObnofenViewModel

internal class ClearPlaylistDiffAutoSyncAction(private val receiver: ObnofenViewModel) : () -> Unit {
    override fun invoke() = receiver.clearPlaylistDiffAutoSync()
}
