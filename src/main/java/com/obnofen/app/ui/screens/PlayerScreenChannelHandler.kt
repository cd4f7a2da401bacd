/*
 * Channel handler that ignores its channel and always returns null.
 */
package com.obnofen.app.ui.screens

import com.obnofen.app.data.model.Channel

internal object PlayerScreenChannelHandler : (Channel) -> Nothing? {
    override fun invoke(channel: Channel): Nothing? = null
}
