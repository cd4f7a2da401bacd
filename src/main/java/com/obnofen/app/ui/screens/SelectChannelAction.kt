/*
 * Binds one channel to viewModel.selectChannel, giving a no-argument callback that selects that
 * channel when invoked.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.data.model.Channel
import com.obnofen.app.ui.ObnofenViewModel

private class SelectChannelAction(
    private val viewModel: ObnofenViewModel,
    private val channel: Channel,
) : () -> Unit {
    override operator fun invoke() = viewModel.selectChannel(channel)
}
