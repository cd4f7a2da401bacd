/*
 * Binds one channel to the select callback as a no-argument action; each invoke forwards that same
 * channel.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.data.model.Channel

internal class PlaylistOrganizerDialogSelectChannel(
    private val onSelectChannel: (Channel) -> Unit,
    private val channel: Channel,
) : Function0<Unit> {
  override fun invoke() {
    onSelectChannel.invoke(this.channel)
  }
}
