/*
 * publish finds or creates a single preview channel tagged "favorites" and reads its programs
 * keyed by internal provider id. It then deletes the programs whose id is not among items and
 * updates or inserts the rest, so repeated calls converge on the given list. The whole run is
 * wrapped in runCatching and failures are only logged; on devices TvHomeSupport rejects, nothing
 * happens.
 */
package com.obnofen.app.tv

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import com.obnofen.app.R
import java.io.File

/**
 * Publishes the favourite channels as one preview channel row on the Android TV home screen, in the way
 * [WatchNextPublisher] keeps the Watch Next row: rows are matched by internal provider id, stale ones deleted.
 */
object TvChannelPublisher {
    private const val TAG = "TvChannelPublisher"
    private const val CHANNEL_INTERNAL_ID = "favorites"

    fun internalId(playlistId: String, channelId: String): String = "channel:$playlistId:$channelId"

    fun publish(context: Context, items: List<TvChannelPublishItem>) {
        if (!TvHomeSupport.isSupported(context)) return
        runCatching {
            val resolver = context.contentResolver
            // This return leaves publish itself when the channel row can't be inserted.
            val channelId = findOrCreateChannel(context, resolver) ?: return
            val existing = queryIds(
                resolver,
                TvContractCompat.buildPreviewProgramsUriForChannel(channelId),
                TvContractCompat.PreviewPrograms._ID,
                TvContractCompat.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            )
            // An empty items list removes every program and leaves an empty channel.
            val desiredIds = items.map { it.internalId }.toSet()
            existing.filterKeys { it !in desiredIds }.values
                .forEach { resolver.delete(TvContractCompat.buildPreviewProgramUri(it), null, null) }
            items.forEach { item ->
                val builder = PreviewProgram.Builder()
                    .setChannelId(channelId)
                    .setType(TvContractCompat.PreviewPrograms.TYPE_CHANNEL)
                    .setTitle(item.displayName)
                    .setDescription(item.description)
                    .setIntentUri(TvDeepLinks.channelUri(item.playlistId, item.channelId))
                    .setInternalProviderId(item.internalId)
                // The poster is set only when a thumbnail file or a non-blank logo exists.
                posterUri(context, item)?.let(builder::setPosterArtUri)
                val values = builder.build().toContentValues()
                // existing is read before the loop, so a program inserted earlier in this call is
                // not found here; two items with the same internal id and no existing row both get
                // inserted.
                val programId = existing[item.internalId]
                if (programId != null) {
                    resolver.update(TvContractCompat.buildPreviewProgramUri(programId), values, null, null)
                } else {
                    resolver.insert(TvContractCompat.PreviewPrograms.CONTENT_URI, values)
                }
            }
        }.onFailure {
            Log.w(TAG, "Failed to publish the favourites channel", it)
        }
    }

    /** The stream thumbnail from the health check when its file exists, else the channel logo. */
    private fun posterUri(context: Context, item: TvChannelPublishItem): Uri? {
        val thumbnail = item.thumbnailPath?.let(::File)?.takeIf { it.isFile }
        if (thumbnail != null) {
            // The authority is the package name plus ".fileprovider".
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", thumbnail)
            // Read access to the content URI is granted to the package of the default home
            // activity; when none resolves, no grant is made and the URI is still returned.
            val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            context.packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
                ?.let { context.grantUriPermission(it, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            return uri
        }
        // A blank or null logo gives null, so no poster is set.
        return item.channelLogoUrl?.takeIf { it.isNotBlank() }?.let(Uri::parse)
    }

    private fun findOrCreateChannel(context: Context, resolver: ContentResolver): Long? {
        // The channel is found by its internal provider id.
        queryIds(
            resolver,
            TvContractCompat.Channels.CONTENT_URI,
            TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_INTERNAL_PROVIDER_ID,
        )[CHANNEL_INTERNAL_ID]?.let { return it }
        val values = ContentValues().apply {
            put(TvContractCompat.Channels.COLUMN_TYPE, TvContractCompat.Channels.TYPE_PREVIEW)
            put(TvContractCompat.Channels.COLUMN_DISPLAY_NAME, context.getString(R.string.tv_favorites_channel_name))
            put(TvContractCompat.Channels.COLUMN_DESCRIPTION, context.getString(R.string.tv_favorites_channel_description))
            // The app link is the deep-link scheme with an empty path.
            put(TvContractCompat.Channels.COLUMN_APP_LINK_INTENT_URI, "${TvDeepLinks.SCHEME}://")
            put(TvContractCompat.Channels.COLUMN_INTERNAL_PROVIDER_ID, CHANNEL_INTERNAL_ID)
        }
        val uri = resolver.insert(TvContractCompat.Channels.CONTENT_URI, values) ?: return null
        val channelId = ContentUris.parseId(uri)
        // A newly created row only shows once the user accepts it.
        TvContractCompat.requestChannelBrowsable(context, channelId)
        return channelId
    }

    /** Rows that carry an internal provider id, by that id. */
    private fun queryIds(resolver: ContentResolver, uri: Uri, idColumn: String, internalColumn: String): Map<String, Long> {
        val ids = mutableMapOf<String, Long>()
        // A null cursor gives an empty map.
        resolver.query(uri, arrayOf(idColumn, internalColumn), null, null, null)?.use { cursor ->
            val idIndex = cursor.getColumnIndex(idColumn)
            val internalIndex = cursor.getColumnIndex(internalColumn)
            // If either column is missing, the map stays empty.
            if (idIndex < 0 || internalIndex < 0) return@use
            while (cursor.moveToNext()) {
                // Rows without an internal id are skipped; when two rows share one, the later
                // row's id wins.
                val internalId = cursor.getString(internalIndex) ?: continue
                ids[internalId] = cursor.getLong(idIndex)
            }
        }
        return ids
    }
}
