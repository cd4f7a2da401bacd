package com.obnofen.app.playback

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.documentfile.provider.DocumentFile
import com.obnofen.app.data.local.RecordingLibraryItem
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StreamRecordingPaths {

    /**
     * Locale.US keeps the digits ASCII on every device locale. The pattern yields 15 characters in
     * the form yyyyMMdd_HHmmss.
     */
    private val timestampFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

    fun recordingDirectory(context: Context, folderUri: String? = null): File {
        val custom = folderUri?.trim().orEmpty()
        if (custom.startsWith("/") || custom.startsWith("file://")) {
            val path = custom.removePrefix("file://")
            val targetDir = File(path)
            if (targetDir.exists() || targetDir.mkdirs()) {
                return targetDir
            }
        }

        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        val baseDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            ?: context.filesDir
        return File(baseDir, "OBNOFEN")
    }

    fun openOutput(context: Context, folderUri: String?, fileName: String): RecordingOutput {
        val custom = folderUri?.trim().orEmpty()
        // A failure at any step of the document tree path falls through to a local file.
        if (custom.startsWith("content://")) {
            val tree = DocumentFile.fromTreeUri(context, Uri.parse(custom))
            val created = tree?.createFile("video/*", fileName)
            val uri = created?.uri
            if (uri != null) {
                val out = context.contentResolver.openOutputStream(uri)
                if (out != null) {
                    return RecordingOutput(
                        stream = out,
                        displayPath = uri.toString(),
                        file = null,
                    )
                }
            }
        }

        // Fall back to a local directory when no document tree output could be opened
        val dir = recordingDirectory(context, folderUri)
        // The mkdirs result is ignored. If the directory still doesn't exist, FileOutputStream
        // throws.
        dir.mkdirs()
        val file = File(dir, fileName)
        return RecordingOutput(
            stream = FileOutputStream(file),
            displayPath = file.absolutePath,
            file = file,
        )
    }

    fun deleteRecording(context: Context, path: String): Boolean {
        val normalized = path.trim()
        if (normalized.isBlank()) return false
        return if (normalized.startsWith("content://")) {
            DocumentFile.fromSingleUri(context, Uri.parse(normalized))?.delete() == true
        } else {
            File(normalized).delete()
        }
    }

    fun listLibrary(context: Context, folderUri: String? = null): List<RecordingLibraryItem> {
        val custom = folderUri?.trim().orEmpty()
        if (custom.startsWith("content://")) {
            val tree = DocumentFile.fromTreeUri(context, Uri.parse(custom)) ?: return emptyList()
            // Zero-length entries are skipped, and the newest comes first.
            return tree.listFiles()
                .filter { it.isFile && (it.length() > 0L) }
                .map { file ->
                    RecordingLibraryItem(
                        name = file.name ?: "recording",
                        path = file.uri.toString(),
                        sizeBytes = file.length(),
                        modifiedAtMs = file.lastModified(),
                    )
                }
                .sortedByDescending { it.modifiedAtMs }
        }

        val dir = recordingDirectory(context, folderUri)
        if (!dir.exists()) return emptyList()
        return dir.listFiles()
            ?.filter { it.isFile && it.length() > 0L }
            ?.map { file ->
                RecordingLibraryItem(
                    name = file.name,
                    path = file.absolutePath,
                    sizeBytes = file.length(),
                    modifiedAtMs = file.lastModified(),
                )
            }
            ?.sortedByDescending { it.modifiedAtMs }
            ?: emptyList()
    }

    fun sanitizeChannelName(channelName: String): String {
        // Separators, reserved characters and whitespace become "_", and runs are collapsed and
        // trimmed. For example, "News: 24/7" becomes "News_24_7".
        val collapsed = channelName
            .replace(Regex("[\\\\/:*?\"<>|\\s]"), "_")
            .replace(Regex("_+"), "_")
            .trim('_')
        // Names are capped at 64 characters, and a name left empty falls back to "channel".
        return collapsed.take(64).ifBlank { "channel" }
    }

    fun resolveRecordingExtension(streamUrl: String): String {
        // The query string is dropped first, so ".../live.m3u8?token=x" gives "m3u8". Unknown or
        // missing extensions give "ts".
        val withoutQuery = streamUrl.substringBefore('?')
        val path = withoutQuery.substringAfterLast('/')
        val extension = path.substringAfterLast('.', missingDelimiterValue = "")
        return when {
            extension.equals("mp4", ignoreCase = true) -> "mp4"
            extension.equals("mkv", ignoreCase = true) -> "mkv"
            extension.equals("ts", ignoreCase = true) -> "ts"
            extension.equals("m3u8", ignoreCase = true) -> "m3u8"
            extension.equals("mpd", ignoreCase = true) -> "mpd"
            else -> "ts"
        }
    }

    fun buildRecordingFileName(channelName: String, streamUrl: String, timestampMs: Long): String {
        val safeChannel = sanitizeChannelName(channelName)
        val extension = resolveRecordingExtension(streamUrl)
        val timestamp = timestampFormat.format(Date(timestampMs))
        // This produces a name such as "News_24_7_<yyyyMMdd_HHmmss>.ts".
        return "${safeChannel}_${timestamp}.$extension"
    }
}
