/*
 * Builds recording database entities from finished recordings or scanned library files, filling in
 * size and duration by probing the file. Both builders call the path-only probeFileStats, and
 * syncScannedFiles passes unknown scan items through importLibraryItem. The probe reports zero
 * size or duration when a file is missing or its metadata cannot be read. Each entity gets a fresh
 * random UUID, so repeated calls create distinct records.
 */
package com.obnofen.app.playback

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.obnofen.app.data.local.RecordingEntity
import com.obnofen.app.data.local.RecordingLibraryItem
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.shared.dvr.RecordingSource
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

object DvrRecordingHelper {

    /**
     * Zero in either field means the value could not be read, not that the file is empty or
     * instant.
     */
    data class FileStats(
        val sizeBytes: Long,
        val durationMs: Long,
    )

    /**
     * createdAtMs is the recording start, and updatedAtMs is the time of this call. A blank
     * title falls back to the channel name.
     */
    fun buildCompletedRecording(
        filePath: String,
        channel: Channel,
        playlistId: String,
        title: String,
        program: EpgProgram?,
        source: RecordingSource,
        scheduledRecordingId: String? = null,
        seriesLinkRuleId: String? = null,
        startedAtMs: Long = System.currentTimeMillis(),
    ): RecordingEntity {
        val now = System.currentTimeMillis()
        val stats = probeFileStats(filePath)
        return RecordingEntity(
            id = UUID.randomUUID().toString(),
            playlistId = playlistId,
            channelId = channel.id,
            channelName = channel.name,
            title = title.ifBlank { channel.name },
            programStartMs = program?.startMs,
            programEndMs = program?.stopMs,
            filePath = filePath,
            sizeBytes = stats.sizeBytes,
            durationMs = stats.durationMs,
            thumbnailPath = null,
            watchProgressMs = 0L,
            status = "COMPLETED",
            source = source.name,
            scheduledRecordingId = scheduledRecordingId,
            seriesLinkRuleId = seriesLinkRuleId,
            createdAtMs = startedAtMs,
            updatedAtMs = now,
        )
    }

    /** Library scan item → recording entity. */
    fun importLibraryItem(
        item: RecordingLibraryItem,
        playlistId: String = "",
        channelId: String = "",
        channelName: String = item.name,
    ): RecordingEntity {
        val stats = probeFileStats(item.path)
        val now = System.currentTimeMillis()
        return RecordingEntity(
            id = UUID.randomUUID().toString(),
            playlistId = playlistId,
            channelId = channelId.ifBlank { "unknown" },
            channelName = channelName,
            title = item.name,
            programStartMs = null,
            programEndMs = null,
            filePath = item.path,
            sizeBytes = stats.sizeBytes.takeIf { it > 0L } ?: item.sizeBytes,
            durationMs = stats.durationMs,
            thumbnailPath = null,
            watchProgressMs = 0L,
            status = "COMPLETED",
            source = "MANUAL",
            scheduledRecordingId = null,
            seriesLinkRuleId = null,
            createdAtMs = item.modifiedAtMs.takeIf { it > 0L } ?: now,
            updatedAtMs = item.modifiedAtMs.takeIf { it > 0L } ?: now,
        )
    }

    /** Merge scan results with existing entities, adding entries for files not yet known. */
    fun syncScannedFiles(
        scanned: List<RecordingLibraryItem>,
        existing: List<RecordingEntity>,
    ): List<RecordingEntity> {
        // Matching is by exact path string, so one file reached through a different path spelling
        // is imported again, and a new path listed twice in the scan becomes two entities.
        val existingPaths = existing.map { it.filePath }.toSet()
        val imported = scanned
            .filter { it.path !in existingPaths }
            .map { importLibraryItem(it) }
        // Existing entities come first and unchanged, and new ones follow in scan order; entities
        // whose files vanished from the scan are kept.
        return existing + imported
    }

    fun probeFileStats(path: String): FileStats {
        if (path.startsWith("content://")) {
            // content:// URIs can only be probed through the Context overload.
            return FileStats(0L, 0L)
        }
        val file = File(path)
        if (!file.exists()) return FileStats(0L, 0L)
        val sizeBytes = file.length()
        // Any retriever failure, such as a non-media file, is caught and reported as duration 0; a
        // missing or non-numeric duration value also gives 0.
        val durationMs = runCatching {
            MediaMetadataRetriever().use { retriever ->
                retriever.setDataSource(path)
                retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull() ?: 0L
            }
        }.getOrElse { 0L }
        return FileStats(sizeBytes = sizeBytes, durationMs = durationMs)
    }

    /** Use a [Context] so `content://` URIs can be opened. */
    @Throws(FileNotFoundException::class)
    fun probeFileStats(context: Context, path: String): FileStats {
        // Content URIs are measured through the resolver; every other path goes to the path-only
        // overload, so plain files get identical stats from either call.
        if (path.startsWith("content://")) {
            val uri = Uri.parse(path)
            // A null descriptor gives size 0, but FileNotFoundException from opening the URI is
            // not caught and propagates to the caller.
            val sizeBytes = context.contentResolver.openFileDescriptor(uri, "r")
                ?.use { it.statSize } ?: 0L
            val durationMs = runCatching {
                MediaMetadataRetriever().use { retriever ->
                    retriever.setDataSource(context, uri)
                    retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        ?.toLongOrNull() ?: 0L
                }
            }.getOrElse { 0L }
            return FileStats(sizeBytes = sizeBytes, durationMs = durationMs)
        }
        return probeFileStats(path)
    }
}
