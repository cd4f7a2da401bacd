/*
 * Passes tune requests by channel id to one shared listener; requests are dropped while none is
 * set.
 */
package com.obnofen.app.automotive

object AutomotiveTuneBridge {
    @Volatile
    private var listener: ((String) -> Unit)? = null

    fun setListener(listener: ((String) -> Unit)?) {
        this.listener = listener
    }

    fun requestTune(channelId: String) {
        listener?.invoke(channelId)
    }
}
