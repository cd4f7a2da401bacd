/*
 * Maps one stored recording between the Room table "recordings" and the shared DvrRecordingEntry
 * model. Status and source are kept in the database as plain strings. toShared parses them back
 * into enums with fallbacks, and fromShared writes each enum's name. Room creates indices on the
 * playlist, channel, program start, scheduled recording and series link columns.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.obnofen.shared.dvr.DvrRecordingEntry
import com.obnofen.shared.dvr.RecordingSource
import com.obnofen.shared.dvr.RecordingStatus

/** A recording stored on disk, with its metadata. */
@Entity(
    tableName = "recordings",
    indices = [
        Index("playlistId"),
        Index("channelId"),
        Index("programStartMs"),
        Index("scheduledRecordingId"),
        Index("seriesLinkRuleId"),
    ],
)
/**
 * Row of the recordings table, keyed by id. Five properties are stored under snake_case column
 * names through ColumnInfo, and downloadId is null when not given.
 */
data class RecordingEntity(
    @PrimaryKey val id: String,
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val title: String,
    val programStartMs: Long?,
    val programEndMs: Long?,
    @ColumnInfo(name = "file_path") val filePath: String,
    val sizeBytes: Long,
    val durationMs: Long,
    val thumbnailPath: String?,
    @ColumnInfo(name = "progress_ms") val watchProgressMs: Long,
    val status: String,
    val source: String,
    val scheduledRecordingId: String?,
    val seriesLinkRuleId: String?,
    @ColumnInfo(name = "created_at_ms") val createdAtMs: Long,
    @ColumnInfo(name = "updated_at_ms") val updatedAtMs: Long,
    @ColumnInfo(name = "download_id") val downloadId: String? = null,
) {
    /**
     * Copies every field except downloadId into the shared model. If a status or source string
     * names no enum constant, valueOf throws and runCatching turns that into COMPLETED or MANUAL,
     * so a row holding an unrecognised value still converts.
     */
    fun toShared(): DvrRecordingEntry = DvrRecordingEntry(
        id = id,
        playlistId = playlistId,
        channelId = channelId,
        channelName = channelName,
        title = title,
        programStartMs = programStartMs,
        programEndMs = programEndMs,
        filePath = filePath,
        sizeBytes = sizeBytes,
        durationMs = durationMs,
        thumbnailPath = thumbnailPath,
        watchProgressMs = watchProgressMs,
        status = runCatching { RecordingStatus.valueOf(status) }
            .getOrDefault(RecordingStatus.COMPLETED),
        source = runCatching { RecordingSource.valueOf(source) }
            .getOrDefault(RecordingSource.MANUAL),
        scheduledRecordingId = scheduledRecordingId,
        seriesLinkRuleId = seriesLinkRuleId,
        createdAtMs = createdAtMs,
        updatedAtMs = updatedAtMs,
    )

    /** Display name: the title, or the channel name when the title is blank. */
    fun displayName(): String = title.ifBlank { channelName }

    companion object {
        /**
         * Builds a row from a shared entry, storing status and source by enum name so toShared can
         * parse them back. downloadId is not taken from the entry and keeps its default of null.
         */
        fun fromShared(entry: DvrRecordingEntry): RecordingEntity {
            return RecordingEntity(
                id = entry.id,
                playlistId = entry.playlistId,
                channelId = entry.channelId,
                channelName = entry.channelName,
                title = entry.title,
                programStartMs = entry.programStartMs,
                programEndMs = entry.programEndMs,
                filePath = entry.filePath,
                sizeBytes = entry.sizeBytes,
                durationMs = entry.durationMs,
                thumbnailPath = entry.thumbnailPath,
                watchProgressMs = entry.watchProgressMs,
                status = entry.status.name,
                source = entry.source.name,
                scheduledRecordingId = entry.scheduledRecordingId,
                seriesLinkRuleId = entry.seriesLinkRuleId,
                createdAtMs = entry.createdAtMs,
                updatedAtMs = entry.updatedAtMs,
            )
        }
    }
}
