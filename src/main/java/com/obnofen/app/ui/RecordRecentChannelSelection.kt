/*
 * Optionally waits, then syncs preferences and schedules an EPG widget update.
 */
package com.obnofen.app.ui

import com.obnofen.app.work.WorkScheduler
import kotlinx.coroutines.delay

internal suspend fun ObnofenViewModel.recordRecentChannelSelection(delaySec: Int) {
    // A zero or negative delay skips waiting, and 3 becomes 3000 ms.
    if (delaySec > 0) delay(delaySec * 1000L)
    pushPrefsDebounced()
    WorkScheduler.scheduleEpgWidgetUpdate(application.applicationContext)
}
