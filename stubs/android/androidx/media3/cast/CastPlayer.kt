// Stand-in for androidx.media3.cast.CastPlayer (media3-cast is not served by the registry; the Cast
// device is a host). A plain player with only the members the app calls: it never finds a Cast
// session, so there is never a device to play on.
package androidx.media3.cast

import android.content.Context

class CastPlayer(@Suppress("UNUSED_PARAMETER") context: Context) {
    /** No Cast device is ever reachable from this stand-in. */
    fun isCastSessionAvailable(): Boolean = false

    /** With no session ever found, the listener is never called. */
    fun setSessionAvailabilityListener(@Suppress("UNUSED_PARAMETER") listener: SessionAvailabilityListener?) {}

    fun stop() {}

    fun clearMediaItems() {}
}

interface SessionAvailabilityListener {
    fun onCastSessionAvailable()

    fun onCastSessionUnavailable()
}
