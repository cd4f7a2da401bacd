/*
 * Worker that does nothing unless profile auto backup is enabled in the store. When enabled, it
 * exports the active profile and may also write a full backup JSON to a network directory. If
 * either step throws, the run asks WorkManager to retry.
 */
package com.obnofen.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obnofen.app.ObnofenApp
import com.obnofen.app.data.backup.FullBackupManager
import com.obnofen.app.data.profile.ProfileAutoBackupStorage
import com.obnofen.shared.backup.BackupDto
import java.io.File

class ProfileAutoBackupWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as ObnofenApp
        val store = app.localStore
        if (!store.isProfileAutoBackupEnabled()) return Result.success()
        return try {
            ProfileAutoBackupStorage.exportActiveProfile(app, store)
            // With the auto export on, the full backup is also written to the network path.
            val parity = store.getParitySettings()
            // takeIf returns null when auto export is off, so the write is skipped even if a path
            // is set. mkdirs creates any missing directories, and the same file is overwritten on
            // each run.
            parity.resolvedBackupNetworkPath()?.takeIf { parity.backupAutoExportEnabled }?.let { path ->
                File(path).apply { mkdirs() }.resolve(BACKUP_FILE_NAME)
                    .writeText(BackupDto.encode(FullBackupManager.build(store, store.getPlaylists())))
            }
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }

    companion object {
        const val WORK_NAME = "profile_auto_backup"
        const val BACKUP_FILE_NAME = "obnofen-backup.json"
    }
}
