/*
 * Binds one channel to the move-up callback as a no-argument action; each invoke forwards that
 * same channel.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.data.model.Channel

internal class PlaylistOrganizerDialogMoveUp(
    private val onMoveChannelUp: (Channel) -> Unit,
    private val channel: Channel,
) : Function0<Unit> {
  override fun invoke() {
    onMoveChannelUp.invoke(this.channel)
  }
}
