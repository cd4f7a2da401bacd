/*
 * Worker that asks FavoritesWidget to update all its widgets and then always reports success, so
 * WorkManager never retries it.
 */
package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnofen.app.widget.FavoritesWidget

class FavoritesWidgetWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        FavoritesWidget.updateAll(applicationContext)
        return Result.success()
    }

    companion object {
        const val WORK_NAME = "favorites_widget_update"
    }
}
