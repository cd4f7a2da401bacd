package com.obnofen.app.data.profile

import android.content.Context
import com.obnofen.app.data.local.LocalStore
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Local auto-backup storage for the active profile.
 *
 * Backup files live in [Context.getFilesDir]/backups/ with naming:
 *   profile_backup_YYYYMMDD.json
 *
 * Only the last [MAX_BACKUPS] backups are retained; older entries are pruned
 * automatically after each new backup is written.
 *
 * When auto-backup is disabled, [exportActiveProfile] returns null immediately.
 */
object ProfileAutoBackupStorage {

    private const val BACKUP_DIR = "backups"
    private const val BACKUP_SUFFIX = ".json"
    const val BACKUP_PREFIX = "profile_backup_"
    const val MAX_BACKUPS = 5

    /**
     * Locale.US keeps the digits ASCII, so the names always match the prefix/suffix filters and
     * sort as expected.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    /** Returns the directory used for backup files, creating it if needed. */
    fun backupDir(context: Context): File {
        val dir = File(context.filesDir, BACKUP_DIR)
        dir.mkdirs()
        return dir
    }

    /** Builds the standard backup filename for the given [forDate] (default: today). */
    fun buildBackupFilename(forDate: Date = Date()): String {
        val dateStr = dateFormat.format(forDate)
        return "$BACKUP_PREFIX$dateStr$BACKUP_SUFFIX"
    }

    /**
     * Validates that [filename] is a legitimate backup filename produced by this class.
     * Prevents path-traversal attacks from untrusted input.
     */
    fun isValidBackupFilename(filename: String): Boolean =
        filename.startsWith(BACKUP_PREFIX) &&
            filename.endsWith(BACKUP_SUFFIX) &&
            !filename.contains("..") &&
            !filename.contains('/')

    /**
     * Resolves [filename] to a [File] inside the backup directory after validating it.
     * Returns null if the filename is invalid or the file does not exist.
     */
    fun resolveBackupFile(context: Context, filename: String): File? {
        // Rejecting '/' and ".." first keeps the resolved path directly inside the backup
        // directory.
        if (!isValidBackupFilename(filename)) return null
        val file = File(backupDir(context), filename)
        // isFile excludes a directory that happens to carry a valid backup name.
        return if (file.exists() && file.isFile) file else null
    }

    /**
     * Exports the active profile to a backup file if auto-backup is enabled.
     * Returns the written [File], or null if auto-backup is disabled.
     */
    suspend fun exportActiveProfile(context: Context, store: LocalStore): File? {
        if (!store.isProfileAutoBackupEnabled()) return null
        val profileId = store.getActiveProfileId()
        val json = ProfileDataExporter.export(store, profileId, ProfileExportSections())
        val dir = backupDir(context)
        // One file per calendar day: a second export on the same day overwrites that day's file.
        val backupFile = File(dir, buildBackupFilename())
        backupFile.writeText(json)
        // Pruning after the write means the new file counts among the MAX_BACKUPS kept.
        pruneOldBackups(dir)
        return backupFile
    }

    /** Deletes the oldest backup files so that at most [MAX_BACKUPS] remain. */
    fun pruneOldBackups(dir: File) {
        // listFiles returns null if the directory cannot be read; nothing is pruned then.
        val backups = dir.listFiles { f ->
            f.isFile && f.name.startsWith(BACKUP_PREFIX) && f.name.endsWith(BACKUP_SUFFIX)
        } ?: return
        // Order is by modification time, not name; with 7 backups, the 2 oldest are deleted.
        backups.sortedByDescending { it.lastModified() }
            .drop(MAX_BACKUPS)
            .forEach { it.delete() }
    }

    /** Lists metadata for all stored backups, sorted newest-first. */
    fun listBackups(context: Context): List<ProfileBackupEntry> {
        val dir = backupDir(context)
        return dir.listFiles { f ->
            f.isFile && f.name.startsWith(BACKUP_PREFIX) && f.name.endsWith(BACKUP_SUFFIX)
        }?.sortedByDescending { it.lastModified() }
            ?.map { f ->
                ProfileBackupEntry(
                    filename = f.name,
                    createdAtMs = f.lastModified(),
                    sizeBytes = f.length(),
                )
            } ?: emptyList()
    }
}
