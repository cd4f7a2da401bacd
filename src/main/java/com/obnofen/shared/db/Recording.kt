/*
 * Holds one recording as an immutable value; equality, hashing and copy use all eighteen
 * constructor properties.
 */
package com.obnofen.shared.db

/**
 * Only the program times, thumbnail path and both link ids may be null.
 */
data class Recording(
    val id: String,
    val playlist_id: String,
    val channel_id: String,
    val channel_name: String,
    val title: String,
    val program_start_ms: Long?,
    val program_end_ms: Long?,
    val file_path: String,
    val size_bytes: Long,
    val duration_ms: Long,
    val thumbnail_path: String?,
    val watch_progress_ms: Long,
    val status: String,
    val source: String,
    val scheduled_recording_id: String?,
    val series_link_rule_id: String?,
    val created_at_ms: Long,
    val updated_at_ms: Long,
)
