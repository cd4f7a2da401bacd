/*
 * Translates the EPG parity settings and the background-refresh switch into WorkScheduler calls.
 * These are a periodic refresh at the configured interval, or immediate one-off refreshes on app
 * start and on playlist change.
 */
package com.obnofen.app.work

import android.content.Context
import com.obnofen.shared.settings.AppParitySettings

object EpgRefreshScheduler {

    /**
     * Clamped to between 1 and 168 hours, for example 0 becomes 1 and 200 becomes 168.
     */
    fun intervalHours(parity: AppParitySettings): Long =
        parity.epgUpdateIntervalHours.coerceIn(1, 168).toLong()

    fun syncPeriodicRefresh(
        context: Context,
        parity: AppParitySettings,
        backgroundRefreshEnabled: Boolean,
    ) {
        // When disabled, any already scheduled periodic work is cancelled.
        if (backgroundRefreshEnabled) {
            WorkScheduler.schedulePeriodicEpgRefresh(
                context,
                intervalHours(parity),
            )
        } else {
            WorkScheduler.cancelEpgRefresh(context)
        }
    }

    fun maybeRefreshOnAppStart(
        context: Context,
        parity: AppParitySettings,
        backgroundRefreshEnabled: Boolean,
    ) {
        if (parity.epgUpdateOnAppStart && backgroundRefreshEnabled) {
            WorkScheduler.scheduleImmediateEpgRefresh(context)
        }
    }

    fun maybeRefreshOnPlaylistChange(
        context: Context,
        parity: AppParitySettings,
    ) {
        // Unlike the app-start path, this does not check the background-refresh switch.
        if (!parity.epgUpdateOnPlaylistChange) return
        WorkScheduler.scheduleImmediateEpgRefresh(context)
    }
}
