/*
 * Takes a still of the video a PlayerView is drawing, on the main thread because the views are
 * read there. A TextureView hands back its bitmap directly, and that bitmap can itself be null. A
 * SurfaceView is copied into a new bitmap through PixelCopy, whose callback resumes the suspended
 * caller with the bitmap or with null.
 */
package com.obnofen.app.ui.components

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/** Grabs the frame the player's video surface is showing. */
object PlayerFrameCapture {
    /** Null when the player has no video surface yet or the copy fails. */
    suspend fun capture(playerView: PlayerView): Bitmap? = withContext(Dispatchers.Main) {
        // The type of the video surface picks the copy path, and a surface of any other type gives
        // null.
        when (val surface = playerView.videoSurfaceView) {
            is TextureView -> surface.bitmap
            is SurfaceView -> if (surface.width > 0 && surface.height > 0) copySurface(surface) else null
            else -> null
        }
    }

    private suspend fun copySurface(view: SurfaceView): Bitmap? = suspendCancellableCoroutine { cont ->
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // PixelCopy.request returns at once, so the coroutine stays suspended until the callback,
        // posted on the main looper, resumes it a single time.
        PixelCopy.request(view, bitmap, { result ->
            cont.resume(if (result == PixelCopy.SUCCESS) bitmap else null)
        }, Handler(Looper.getMainLooper()))
    }
}
