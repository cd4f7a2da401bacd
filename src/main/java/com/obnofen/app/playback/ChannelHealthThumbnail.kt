package com.obnofen.app.playback

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import kotlin.io.use

/** Ghi khung hình làm thumbnail kênh. */
object ChannelHealthThumbnail {

    private const val THUMBS_DIR = "health_thumbs"

    /**
     * Lấy ảnh qua [capture] rồi lưu làm thumbnail cho kênh.
     * @return absolute path file đã lưu hoặc null.
     */
    suspend fun captureFromPlayer(
        context: Context,
        playlistId: String,
        channelId: String,
        capture: suspend () -> Bitmap?,
    ): String? {
        // A null capture returns null and writes no file.
        val bitmap = capture() ?: return null
        return save(context, playlistId, channelId, bitmap)
    }

    fun save(context: Context, playlistId: String, channelId: String, bitmap: Bitmap): String? {
        return try {
            val folder = File(context.filesDir, THUMBS_DIR).apply { mkdirs() }
            // There is one file per playlist/channel pair, so a new capture overwrites the
            // previous one.
            val file = File(folder, "${playlistId}_${channelId}.jpg")
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 82, out)
            }
            file.absolutePath
        } catch (e: Exception) {
            null
        } finally {
            // The bitmap is recycled on every path, including a failed write, so callers must not
            // use it after this call.
            bitmap.recycle()
        }
    }
}
