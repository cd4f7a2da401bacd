package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.profile.ProfileAutoBackupStorage

class ProfileAutoBackupWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as ObnofenApp
        val store = app.localStore
        // When disabled, report success so WorkManager does not schedule a retry.
        if (!store.isProfileAutoBackupEnabled()) return Result.success()
        return try {
            ProfileAutoBackupStorage.exportActiveProfile(app, store)
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }

    companion object {
        const val WORK_NAME = "profile_auto_backup"
    }
}
