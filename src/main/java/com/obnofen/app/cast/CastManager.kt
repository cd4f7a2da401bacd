package com.obnofen.app.cast

import android.content.Context
import androidx.media3.cast.CastPlayer
import androidx.media3.cast.SessionAvailabilityListener
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the app's one Cast player and tells listeners whether a Cast session is active.
 */
object CastManager {
    private val castingListeners = CopyOnWriteArraySet<(Boolean) -> Unit>()

    @Volatile
    private var castPlayer: CastPlayer? = null

    val isCasting: Boolean
        get() = castPlayer?.isCastSessionAvailable() == true

    fun initialize(context: Context) {
        getOrCreateCastPlayer(context)
    }

    fun getOrCreateCastPlayer(context: Context): CastPlayer? =
        castPlayer ?: synchronized(this) {
            castPlayer ?: CastPlayer(context.applicationContext).also {
                it.setSessionAvailabilityListener(object : SessionAvailabilityListener {
                    override fun onCastSessionAvailable() = castingListeners.forEach { listener -> listener(true) }
                    override fun onCastSessionUnavailable() = castingListeners.forEach { listener -> listener(false) }
                })
                castPlayer = it
            }
        }

    /** The listener is told the current state at once, then on every change. */
    fun addCastingListener(listener: (Boolean) -> Unit) {
        castingListeners += listener
        listener(isCasting)
    }

    fun removeCastingListener(listener: (Boolean) -> Unit) {
        castingListeners -= listener
    }
}
