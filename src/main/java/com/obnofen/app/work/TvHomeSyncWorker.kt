package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnofen.app.ObnofenApp
import com.obnofen.app.tv.TvHomeSync

/** TV ana ekran senkronunu çalıştırır. */
class TvHomeSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * The cast assumes the manifest's Application class is ObnofenApp; any other type throws
     * ClassCastException.
     */
    override suspend fun doWork(): Result {
        val app = applicationContext as ObnofenApp
        TvHomeSync.sync(applicationContext, app.localStore)
        // Always reports success, so a failed sync is never retried.
        return Result.success()
    }

    companion object {
        const val WORK_NAME = "tv_home_sync"
    }
}
