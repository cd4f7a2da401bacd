/*
 * Decides where a downloaded stream is saved and under what name. Files go in a fixed OBNOFEN/VOD
 * folder under app storage, and each name joins the sanitized title, a timestamp and an extension
 * taken from the URL.
 */
package com.obnofen.app.playback

import android.content.Context
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object VodDownloadPaths {
    /**
     * Locale.US keeps the timestamp digits ASCII whatever the device language.
     */
    private val timestampFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

    fun downloadDirectory(context: Context): File {
        // Falls back to internal filesDir when getExternalFilesDir returns null.
        val root = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir
        return File(File(root, "OBNOFEN"), "VOD")
    }

    /**
     * For example, "My Movie: Part 2?" becomes "My_Movie__Part_2_", then "My_Movie_Part_2_", then
     * "My_Movie_Part_2". A title made only of such characters ends up as "vod".
     */
    fun sanitizeTitle(title: String): String {
        val cleaned = title
            .replace(Regex("[\\\\/:*?\"<>|\\s]"), "_")
            .replace(Regex("_+"), "_")
            .trim('_')
            .take(64)
        return cleaned.ifBlank { "vod" }
    }

    /**
     * The query is dropped before the last path segment is taken. For example, ".../film.MKV?t=1"
     * gives "mkv", while a segment with no dot or an unlisted extension gives "mp4".
     */
    fun resolveExtension(streamUrl: String): String {
        val lastSegment = streamUrl
            .substringBefore('?')
            .substringAfterLast('/')
            .substringAfterLast('.', "")
        return when {
            lastSegment.equals("m3u8", ignoreCase = true) -> "m3u8"
            lastSegment.equals("mpd", ignoreCase = true) -> "mpd"
            lastSegment.equals("ts", ignoreCase = true) -> "ts"
            lastSegment.equals("mp4", ignoreCase = true) -> "mp4"
            lastSegment.equals("mkv", ignoreCase = true) -> "mkv"
            lastSegment.equals("mpg", ignoreCase = true) -> "mpg"
            lastSegment.equals("mpeg", ignoreCase = true) -> "mpeg"
            lastSegment.equals("avi", ignoreCase = true) -> "avi"
            else -> "mp4"
        }
    }

    /**
     * The result has the form title_yyyyMMdd_HHmmss.ext; timestampMs can be passed in to get a
     * fixed name.
     */
    fun buildFileName(
        title: String,
        streamUrl: String,
        timestampMs: Long = System.currentTimeMillis(),
    ): String {
        val safeTitle = sanitizeTitle(title)
        val extension = resolveExtension(streamUrl)
        val suffix = timestampFormat.format(Date(timestampMs))
        return "${safeTitle}_$suffix.$extension"
    }
}
