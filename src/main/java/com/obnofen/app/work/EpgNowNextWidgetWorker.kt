/*
 * Refreshes the now/next EPG widget through EpgNowNextWidget.updateAll whenever WorkManager runs
 * it, and always reports success without retrying.
 */
package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnofen.app.widget.EpgNowNextWidget

class EpgNowNextWidgetWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        EpgNowNextWidget.updateAll(applicationContext)
        return Result.success()
    }

    companion object {
        const val WORK_NAME = "epg_now_next_widget_update"
        const val PERIODIC_WORK_NAME = "epg_now_next_widget_periodic"
    }
}
