/*
 * Produces a mask of the pixels whose RGB values differ between two bitmaps, painting differing
 * pixels red and matching ones black. Both inputs are scaled to the smaller width and the smaller
 * height and compared one row at a time. Any scaled copies made along the way are recycled before
 * returning.
 */
package com.obnofen.app.ui.components

import android.graphics.Bitmap
import kotlin.math.abs
import kotlin.math.min

object FrameDiffHelper {

    private const val DIFF_COLOR = 0xFFFF0000.toInt()
    private const val MATCH_COLOR = 0xFF000000.toInt()

    /**
     * Returns null if either input has no pixels or if any exception occurs. Width and height are
     * minimised separately, so 1920x1080 and 1080x1920 are both scaled to 1080x1080, distorting
     * each image.
     */
    fun computeDiff(bitmapA: Bitmap, bitmapB: Bitmap): Bitmap? {
        if (bitmapA.width <= 0 || bitmapA.height <= 0 ||
            bitmapB.width <= 0 || bitmapB.height <= 0
        ) {
            return null
        }

        val width = min(bitmapA.width, bitmapB.width)
        val height = min(bitmapA.height, bitmapB.height)

        val safeA = scaleToSize(bitmapA, width, height)
        val safeB = scaleToSize(bitmapB, width, height)
        // Identity comparison, so that the finally block recycles only bitmaps created by
        // scaleToSize and never the caller's own bitmaps.
        val createdScaledA = safeA !== bitmapA
        val createdScaledB = safeB !== bitmapB

        return try {
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Three row-sized buffers are reused for every row, so no full-frame pixel arrays are
            // allocated.
            val pixelsA = IntArray(width)
            val pixelsB = IntArray(width)
            val pixelsResult = IntArray(width)

            for (y in 0 until height) {
                safeA.getPixels(pixelsA, 0, width, 0, y, width, 1)
                safeB.getPixels(pixelsB, 0, width, 0, y, width, 1)

                for (x in 0 until width) {
                    pixelsResult[x] = if (pixelsDiffer(pixelsA[x], pixelsB[x])) {
                        DIFF_COLOR
                    } else {
                        MATCH_COLOR
                    }
                }

                result.setPixels(pixelsResult, 0, width, 0, y, width, 1)
            }

            result
        } catch (_: Exception) {
            null
        } finally {
            if (createdScaledA) safeA.recycle()
            if (createdScaledB) safeB.recycle()
        }
    }

    private fun scaleToSize(source: Bitmap, width: Int, height: Int): Bitmap {
        // Returns the same instance when the size already matches, which the identity checks in
        // computeDiff rely on.
        if (source.width == width && source.height == height) return source
        return Bitmap.createScaledBitmap(source, width, height, true)
    }

    // Compares RGB channels only; alpha is ignored.
    private fun pixelsDiffer(pixelA: Int, pixelB: Int): Boolean {
        val rA = (pixelA shr 16) and 0xFF
        val gA = (pixelA shr 8) and 0xFF
        val bA = pixelA and 0xFF

        val rB = (pixelB shr 16) and 0xFF
        val gB = (pixelB shr 8) and 0xFF
        val bB = pixelB and 0xFF

        // Any nonzero sum marks the pixel as differing. For example, 0xFF102030 against 0x00102031
        // gives a sum of 1, so it is red, while two pixels that differ only in alpha give 0.
        val diff = abs(rA - rB) + abs(gA - gB) + abs(bA - bB)
        return diff > 0
    }
}
