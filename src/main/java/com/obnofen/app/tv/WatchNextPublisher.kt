/*
 * Keeps the launcher's Watch Next row in step with a list of resume items through TvProvider's
 * content resolver. publish first reads the current rows with their internal provider IDs. It
 * deletes rows whose ID is not among the first MAX_ITEMS items. It then updates each kept item by
 * row ID, or inserts it when no row matches. The string from internalId is the only key that links
 * a row to an item across calls. A failure at any step is logged, and changes already made stay in
 * place.
 */
package com.obnofen.app.tv

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram
import com.obnofen.app.R

/**
 * Publishes ObnoFen resume state into Android TV's Watch Next launcher row.
 *
 * Only lightweight metadata (title, playback position, duration and remote
 * poster URL) is written into TvProvider.
 */
object WatchNextPublisher {
    private const val MAX_ITEMS = 20
    private const val TAG = "WatchNextPublisher"

    private val PROJECTION = arrayOf(
        TvContractCompat.WatchNextPrograms._ID,
        TvContractCompat.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID
    )

    /**
     * Same playlist and content always give the same key, so publishing again updates the row
     * instead of adding one; e.g. "p1" and "c9" give "watch:p1:c9".
     */
    fun internalId(playlistId: String, contentId: String): String =
        "watch:$playlistId:$contentId"

    /**
     * Insert/update the first [MAX_ITEMS] supplied items and delete stale
     * ObnoFen rows that are no longer among them.
     */
    fun publish(context: Context, items: List<WatchNextPublishItem>) {
        if (!TvHomeSupport.isSupported(context)) return

        runCatching {
            val resolver = context.contentResolver
            val existing = queryExisting(resolver)
            // The same cap as the upsert loop, so rows for items past the twentieth are deleted
            // rather than kept.
            val desiredIds = items.take(MAX_ITEMS).map { it.internalId }.toSet()

            // Runs against the snapshot taken before any insert, so rows written in this call are
            // never deleted.
            existing
                .filter { it.internalId !in desiredIds }
                .forEach { deleteProgram(resolver, it.programId) }

            items.take(MAX_ITEMS).forEach { item ->
                upsertProgram(context, resolver, existing, item)
            }
        }.onFailure {
            Log.w(TAG, "Failed to publish Watch Next row", it)
        }
    }

    private fun upsertProgram(
        context: Context,
        resolver: ContentResolver,
        existing: List<ExistingProgram>,
        item: WatchNextPublishItem
    ) {
        // If several rows share the key, only the first one read is updated.
        val existingProgram = existing.firstOrNull { it.internalId == item.internalId }
        val builder = WatchNextProgram.Builder()
            .setTitle(item.title)
            .setDescription(context.getString(R.string.tv_watch_next_description))
            .setIntentUri(TvDeepLinks.watchUri(item.playlistId, item.contentId, item.contentType))
            .setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
            .setLastPlaybackPositionMillis(item.positionMs.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
            .setDurationMillis(item.durationMs.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
            .setInternalProviderId(item.internalId)

        item.posterUrl?.let { builder.setPosterArtUri(Uri.parse(it)) }
        // Setting the ID keeps the updated values on the same row.
        if (existingProgram != null) {
            builder.setId(existingProgram.programId)
        }

        val program = builder.build()
        val values = program.toContentValues()
        if (existingProgram != null) {
            resolver.update(
                TvContractCompat.buildWatchNextProgramUri(existingProgram.programId),
                values,
                null,
                null
            )
        } else {
            resolver.insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, values)
        }
    }

    private fun queryExisting(resolver: ContentResolver): MutableList<ExistingProgram> {
        val programs = mutableListOf<ExistingProgram>()
        resolver.query(
            TvContractCompat.WatchNextPrograms.CONTENT_URI,
            PROJECTION,
            null,
            null,
            null
        )?.use { cursor ->
            val idIndex = cursor.getColumnIndex(TvContractCompat.WatchNextPrograms._ID)
            val internalIndex = cursor.getColumnIndex(TvContractCompat.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID)
            // If either column is missing, the list stays empty, so nothing is deleted and every
            // item is inserted.
            if (idIndex < 0 || internalIndex < 0) return@use
            while (cursor.moveToNext()) {
                // Rows without an internal ID are skipped, so they are never matched or deleted.
                val internalId = cursor.getString(internalIndex) ?: continue
                programs += ExistingProgram(
                    programId = cursor.getLong(idIndex),
                    internalId = internalId
                )
            }
        }
        return programs
    }

    private fun deleteProgram(resolver: ContentResolver, programId: Long) {
        resolver.delete(
            TvContractCompat.buildWatchNextProgramUri(programId),
            null,
            null
        )
    }

    private data class ExistingProgram(
        val programId: Long,
        val internalId: String
    )
}
