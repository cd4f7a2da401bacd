/*
 * Decides where catch-up recordings are saved and how they are named, reusing VodDownloadPaths to
 * clean titles and detect extensions.
 */
package com.obnofen.app.playback

import android.content.Context
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CatchupDownloadPaths {
    private val timestampFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

    fun downloadDirectory(context: Context): File {
        // When getExternalFilesDir returns null, the app's internal files directory is used
        // instead.
        val moviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            ?: context.filesDir
        return File(File(moviesDir, "OBNOFEN"), "Archiwum")
    }

    fun buildFileName(title: String, streamUrl: String, timestampMs: Long = System.currentTimeMillis()): String {
        val safeTitle = VodDownloadPaths.sanitizeTitle(title)
        val extension = resolveExtension(streamUrl)
        // The stamp uses the device's time zone, giving names shaped like cleaned title,
        // underscore, yyyyMMdd_HHmmss, then the extension.
        val stamp = timestampFormat.format(Date(timestampMs))
        return "${safeTitle}_${stamp}.$extension"
    }

    private fun resolveExtension(streamUrl: String): String {
        val resolved = VodDownloadPaths.resolveExtension(streamUrl)
        // Only ts and mp4 are kept, and any other detected extension becomes mp4.
        return when (resolved) {
            "ts", "mp4" -> resolved
            else -> "mp4"
        }
    }
}
