/*
 * Binds one channel to the move-down callback as a no-argument action; each invoke forwards that
 * same channel.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.data.model.Channel

internal class PlaylistOrganizerDialogMoveDown(
    private val onMoveChannelDown: (Channel) -> Unit,
    private val channel: Channel,
) : Function0<Unit> {
  override fun invoke() {
    onMoveChannelDown.invoke(this.channel)
  }
}
