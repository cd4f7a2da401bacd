/*
 * Runs a background cleanup of DVR recordings when the stored auto-cleanup setting is on, using
 * the recording folder and gigabyte cap from the local store. Any recordings removed are logged
 * and announced in a notification. Any thrown error becomes a retry.
 */
package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.obnofen.app.ObnofenApp
import com.obnofen.app.playback.DvrStorageHelper

class DvrCleanupWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as ObnofenApp
        val store = app.localStore
        // A disabled setting still counts as success, so WorkManager does not keep retrying.
        if (!store.isDvrAutoCleanupEnabled()) {
            return Result.success()
        }
        val maxGb = store.getDvrAutoCleanupMaxGb().toInt()
        val folderUri = store.getParitySettings().recordingFolderUri
        // runCatching turns any exception from the cleanup into Result.retry(), so WorkManager
        // runs the job again later instead of failing it.
        return runCatching {
            DvrStorageHelper.cleanupOldestUntilUnderLimit(
                context = app,
                folderUri = folderUri,
                maxBytes = DvrStorageHelper.maxBytesForGb(maxGb),
            )
        }.fold(
            onSuccess = { deleted ->
                if (deleted.isNotEmpty()) {
                    // The log and notification happen only when at least one recording was
                    // removed, so an empty run stays silent.
                    store.appendDvrCleanupLog(deleted)
                    deleted.forEach { store.deleteRecordingByPath(it.path) }
                    DvrCleanupNotifier.showRecordingsDeleted(app, deleted.size)
                }
                Result.success()
            },
            onFailure = { Result.retry() },
        )
    }

    companion object {
        const val WORK_NAME = "dvr_auto_cleanup"
    }
}
