package com.obnofen.app.playback

import android.content.Context
import android.os.StatFs
import com.obnofen.app.data.local.RecordingLibraryItem
import java.io.File

/**
 * Storage stats, size-limit enforcement, and cleanup for DVR recordings.
 */
object DvrStorageHelper {
    /**
     * Stats for the library area [folderUri] points at. [scheduledCount] is supplied
     * by the caller and passed through unchanged.
     */
    fun computeStats(
        context: Context,
        folderUri: String?,
        scheduledCount: Int,
    ): DvrStorageStats {
        // A blank folder string is passed on as null, the same as having no folder.
        val items = StreamRecordingPaths.listLibrary(context, folderUri?.takeIf { it.isNotBlank() })
        val usedBytes = items.sumOf { it.sizeBytes }
        // Null when the filesystem size cannot be read, so callers must handle a missing total.
        val totalBytes = resolveTotalBytes(context, folderUri)
        return DvrStorageStats(
            usedBytes = usedBytes,
            totalBytes = totalBytes,
            recordingCount = items.size,
            scheduledCount = scheduledCount,
        )
    }

    /** Delete oldest recordings until total size is within [maxBytes]. Returns deleted items. */
    fun cleanupOldestUntilUnderLimit(
        context: Context,
        folderUri: String?,
        maxBytes: Long,
    ): List<RecordingLibraryItem> {
        // A zero or negative limit disables cleanup instead of deleting everything.
        if (maxBytes <= 0L) return emptyList()
        val items = StreamRecordingPaths.listLibrary(context, folderUri?.takeIf { it.isNotBlank() })
        val deleted = mutableListOf<RecordingLibraryItem>()
        for (item in computeCleanupCandidates(items, maxBytes)) {
            // Only successful deletions are reported, so a failed delete can leave the total still
            // over the limit.
            if (StreamRecordingPaths.deleteRecording(context, item.path)) {
                deleted.add(item)
            }
        }
        return deleted
    }

    /** What cleanup would delete without deleting anything. */
    fun previewCleanup(
        context: Context,
        folderUri: String?,
        maxBytes: Long,
    ): DvrCleanupPreview {
        val items = StreamRecordingPaths.listLibrary(context, folderUri?.takeIf { it.isNotBlank() })
        val beforeBytes = items.sumOf { it.sizeBytes }
        return DvrCleanupPreview(
            computeCleanupCandidates(items, maxBytes),
            beforeBytes,
            maxBytes,
        )
    }

    /**
     * Oldest-first candidates from an already-listed set. Pure function of its input
     * (no File/IO).
     */
    fun computeCleanupCandidates(
        items: List<RecordingLibraryItem>,
        maxBytes: Long,
    ): List<RecordingLibraryItem> {
        if (maxBytes <= 0L) return emptyList()
        val init = items.sumOf { it.sizeBytes }
        // A total exactly equal to the limit still triggers cleanup, so the result ends strictly
        // under it. Example: 3, 4 and 5 GiB against a 12 GiB limit removes the 3 GiB item and
        // leaves 9.
        if (init < maxBytes) return emptyList()

        val candidates = mutableListOf<RecordingLibraryItem>()
        var total = init
        // Oldest first for cleanup.
        for (item in items.sortedBy { it.modifiedAtMs }) {
            // The check runs before each removal, so deletion stops at the first point the total
            // drops below the limit.
            if (total < maxBytes) break
            candidates.add(item)
            total -= item.sizeBytes
        }
        return candidates
    }

    /** Convenience: GiB → bytes. */
    fun maxBytesForGb(maxGb: Int): Long {
        // Widening to Long before multiplying avoids Int overflow, since 2 GiB already exceeds
        // Int.MAX_VALUE. Example: 1 gives 1,073,741,824.
        return maxGb.toLong() * 1024L * 1024L * 1024L
    }

    private fun resolveTotalBytes(context: Context, folderUri: String?): Long? {
        val configured = folderUri.orEmpty().trim()
        // SAF tree: cannot statfs without a file path; no total available.
        if (configured.startsWith("content://")) return null
        val dir = StreamRecordingPaths.recordingDirectory(context, folderUri)
        return statTotalBytes(dir.absolutePath)
    }

    @Suppress("TooGenericExceptionCaught")
    private fun statTotalBytes(path: String): Long? {
        return runCatching {
            val stat = StatFs(path)
            // Any StatFs failure yields null instead of throwing.
            stat.blockSizeLong * stat.blockCountLong
        }.getOrNull()
    }
}
