/*
 * Manages PNG frames kept in a "frames" cache directory: it lists, counts and deletes them, zips
 * them into an "exports" cache directory and shares the zip. exportZip takes the newest-first
 * listing and writes one entry per frame. shareZip takes the path returned by exportZip and
 * exposes it through a FileProvider whose authority is the package name plus ".fileprovider".
 */
package com.obnofen.app.ui.components

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.copyTo
import kotlin.io.use

object FrameGalleryHelper {

    private const val FRAMES_DIR = "frames"
    private const val EXPORTS_DIR = "exports"

    /**
     * Creates the frames directory if it is missing, and returns an empty list when the directory
     * cannot be created or listed. The extension match ignores case, so "a.PNG" is included.
     */
    fun listFrameFiles(context: Context): List<File> {
        val dir = framesDir(context) ?: return emptyList()
        return dir.listFiles { file ->
            file.isFile && file.extension.equals("png", ignoreCase = true)
        }?.sortedByDescending { it.lastModified() } ?: emptyList()
    }

    /**
     * Returns false for a missing path or a directory, so only regular files are deleted here.
     */
    fun deleteFrame(path: String): Boolean {
        val file = File(path)
        return file.isFile && file.delete()
    }

    /**
     * Unlike listFrameFiles, this does not create the directory and returns 0 when it is absent.
     */
    fun getFrameCount(context: Context): Int {
        val dir = File(context.cacheDir, FRAMES_DIR)
        if (!dir.isDirectory) return 0
        return dir.listFiles { file ->
            file.isFile && file.extension.equals("png", ignoreCase = true)
        }?.size ?: 0
    }

    fun exportZip(context: Context): String? {
        val frames = listFrameFiles(context)
        if (frames.isEmpty()) return null

        val exportsDir = File(context.cacheDir, EXPORTS_DIR).apply {
            mkdirs()
        }
        // The timestamp has one-second resolution, so two exports within the same second use the
        // same name and the second one replaces the first.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val zipFile = File(exportsDir, "frames_$timestamp.zip")

        return try {
            ZipOutputStream(FileOutputStream(zipFile)).use { out ->
                for (frame in frames) {
                    FileInputStream(frame).use { input ->
                        out.putNextEntry(ZipEntry(frame.name))
                        input.copyTo(out)
                        out.closeEntry()
                    }
                }
            }
            zipFile.absolutePath
        } catch (_: Exception) {
            null
        }
    }

    fun shareZip(context: Context, zipPath: String, chooserTitle: String) {
        val file = File(zipPath)
        if (!file.exists()) return

        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/zip"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant, the receiving app could not read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        context.startActivity(Intent.createChooser(shareIntent, chooserTitle))
    }

    private fun framesDir(context: Context): File? {
        val dir = File(context.cacheDir, FRAMES_DIR)
        return dir.takeIf { it.isDirectory || it.mkdirs() }
    }
}
