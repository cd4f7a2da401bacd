/*
 * Matches the display to a video's frame rate. apply takes a frame rate from the caller or from
 * playback state, snaps it to a standard rate, and sets it as a frame-rate hint on the video
 * SurfaceView and on the window. It then asks the window for the display mode that
 * pickPreferredMode scores best, and clear resets all three to zero. Mode choice flows from
 * snapFrameRate through targetRefreshRates to pickPreferredMode, all working on plain
 * DisplayModeInfo values.
 */
package com.obnofen.app.playback

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.Display
import android.view.Surface
import android.view.SurfaceView
import android.view.WindowManager
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.ui.PlayerView
import kotlin.math.abs

/**
 * Auto Frame Rate (AFR): đổi refresh rate màn hình cho khớp fps video.
 */
object DisplayAfr {

    /**
     * A doubled rate above this cap (plus 0.5) is not offered as a target. A mode whose refresh
     * rate is more than 2.5% away from every target is never picked.
     */
    private const val MAX_REFRESH_HZ = 144f
    private const val MAX_RATE_ERROR = 0.025f

    /** fps chuẩn thường gặp trên stream IPTV */
    private val standardRates = floatArrayOf(
        23.976f, 24f,
        25f,
        29.97f, 30f,
        48f, 50f,
        59.94f, 60f,
        72f, 75f, 100f, 120f, 144f,
    )

    /**
     * Returns the nearest standard rate when the input is within 0.15 fps or 1.5% of it, and
     * otherwise the input unchanged; non-positive input gives 0. For example, 23.98 snaps to
     * 23.976 (error 0.004), while 26 stays 26 (nearest is 25, error 1, which is 4%).
     */
    fun snapFrameRate(raw: Float): Float {
        if (raw <= 0f) return 0f
        val nearest = standardRates.minBy { kotlin.math.abs(it - raw) }
        val absError = kotlin.math.abs(nearest - raw)
        val relError = absError / nearest
        return if (absError <= 0.15f || relError <= 0.015f) nearest else raw
    }

    /**
     * Các refresh rate (Hz) hợp lý cho nội dung [frameRate] (đã snap).
     * Gồm fps gốc, rồi x2, và x3 (chỉ với fps ≤ 25).
     */
    fun targetRefreshRates(frameRate: Float): List<Float> {
        val base = snapFrameRate(frameRate)
        if (base <= 0f) return emptyList()
        // A linked set keeps the base rate first and drops duplicates. For example, 23.976 gives
        // 23.976, 48 (47.952 snapped) and 72 (71.928 snapped); 50 gives 50 and 100; 144 gives only
        // 144, since 288 is over the cap.
        val list = linkedSetOf<Float>(base)
        val doubled = base * 2f
        if (doubled <= MAX_REFRESH_HZ + 0.5f) {
            list.add(snapFrameRate(doubled).takeIf { it > 0f } ?: doubled)
        }
        val tripled = base * 3f
        if (base <= 25.5f && tripled <= 75.5f) {
            list.add(snapFrameRate(tripled).takeIf { it > 0f } ?: tripled)
        }
        return list.toList()
    }

    fun pickPreferredMode(
        modes: List<DisplayModeInfo>,
        frameRate: Float,
        current: DisplayModeInfo?,
        videoWidth: Int = 0,
        videoHeight: Int = 0,
    ): DisplayModeInfo? {
        // A single mode leaves nothing to switch to, so null means keep the current mode.
        if (modes.size <= 1) return null
        val targets = targetRefreshRates(frameRate)
        if (targets.isEmpty()) return null

        fun relError(actual: Float, target: Float): Float {
            if (target <= 0f) return Float.POSITIVE_INFINITY
            return kotlin.math.abs(actual - target) / target
        }

        val maxW = videoWidth.coerceAtLeast(0)
        val maxH = videoHeight.coerceAtLeast(0)
        // The resolution to stay close to is the current mode's, or the largest width and height
        // on offer when the current mode is unknown.
        val preferScale = current?.width ?: modes.maxOf { it.width }
        val preferScaleH = current?.height ?: modes.maxOf { it.height }

        var best: DisplayModeInfo? = null
        var bestScore = Float.POSITIVE_INFINITY

        for (mode in modes) {
            val rateErr = targets.minOf { relError(mode.refreshRate, it) }
            if (rateErr > MAX_RATE_ERROR) continue

            // With the 8-pixel slack, a 1920x1080 mode still counts as fitting 1920x1088 video.
            val fitsVideo = mode.width + 8 >= maxW && mode.height + 8 >= maxH
            val upscalePenalty = when {
                !fitsVideo -> 2.5f
                mode.width + 8 < preferScale || mode.height + 8 < preferScaleH -> 0.35f
                else -> 0f
            }
            val resDiff = abs(mode.width - preferScale).toFloat() / preferScale.coerceAtLeast(1) +
                    abs(mode.height - preferScaleH).toFloat() / preferScaleH.coerceAtLeast(1)
            // The lowest score wins, and a tie keeps the earlier mode. Take 1920x1080 video at 50
            // fps with a 3840x2160 current mode: 3840x2160@50 scores 0, while 1920x1080@50 scores
            // 35 for being smaller plus 1 for resDiff, so the 4K mode is kept. A 59.94 Hz mode
            // against a target of 60 adds 0.001*10000 = 10.
            val score = rateErr * 10_000f + upscalePenalty * 100f + resDiff

            if (score < bestScore) {
                bestScore = score
                best = mode
            }
        }
        return best
    }

    /**
     * Đăng ký preferredDisplayModeId trên Window theo fps nội dung và kích thước video.
     * Đồng thời đặt hint frame rate cho surface và window.
     */
    fun apply(
        activity: Activity?,
        playerView: PlayerView?,
        frameRate: Float,
        videoSize: VideoSize,
        tracks: Tracks? = null,
        enabled: Boolean,
    ) {
        if (activity == null) return
        if (!enabled) {
            clear(activity, playerView)
            return
        }
        val videoW = videoSize.width.takeIf { it > 0 } ?: PlaybackState.contentVideoWidth
        val videoH = videoSize.height.takeIf { it > 0 } ?: PlaybackState.contentVideoHeight
        // The first positive value among the argument, the stored content rate and the tracks rate
        // is used. If none is positive, fps is 0, which clears the hints and makes
        // pickPreferredMode return null, so mode id 0 is set.
        val raw = listOf(frameRate, PlaybackState.contentFrameRate, VideoFormatHelper.frameRate(tracks))
            .firstOrNull { it != null && it > 0f } ?: 0f
        val fps = snapFrameRate(raw)

        // The hints are set before the display lookup, so they still apply when no Display is
        // found.
        hintSurfaceFrameRate(surfaceFrom(playerView), fps)
        hintWindowFrameRate(activity, fps)

        val display = displayFor(activity) ?: return
        val supported = display.supportedModes.map {
            DisplayModeInfo(
                modeId = it.modeId,
                refreshRate = it.refreshRate,
                width = it.physicalWidth,
                height = it.physicalHeight,
            )
        }
        val currentMode = display.mode?.let {
            DisplayModeInfo(
                modeId = it.modeId,
                refreshRate = it.refreshRate,
                width = it.physicalWidth,
                height = it.physicalHeight,
            )
        }
        val preferred = pickPreferredMode(
            modes = supported,
            frameRate = fps,
            current = currentMode,
            videoWidth = videoW,
            videoHeight = videoH,
        )
        // Mode id 0 means no preferred mode, which leaves the choice to the system.
        setPreferredMode(activity, preferred?.modeId ?: 0)
    }

    fun clear(activity: Activity?, playerView: PlayerView? = null) {
        if (activity == null) return
        hintSurfaceFrameRate(surfaceFrom(playerView), 0f)
        hintWindowFrameRate(activity, 0f)
        setPreferredMode(activity, 0)
    }

    private fun setPreferredMode(activity: Activity, modeId: Int) {
        val attrs = activity.window.attributes
        // Window attributes are written back only when they change, so repeated calls with the
        // same id do nothing.
        if (attrs.preferredDisplayModeId == modeId) return
        attrs.preferredDisplayModeId = modeId
        activity.window.attributes = attrs
    }

    private fun hintWindowFrameRate(activity: Activity, frameRate: Float) {
        val attrs = activity.window.attributes
        val rate = frameRate.coerceAtLeast(0f)
        var changed = false
        if (attrs.preferredRefreshRate != rate) {
            attrs.preferredRefreshRate = rate
            changed = true
        }
        if (changed) activity.window.attributes = attrs
    }

    private fun hintSurfaceFrameRate(surface: Surface?, frameRate: Float) {
        val s = surface ?: return
        if (!s.isValid) return
        // Surface.setFrameRate exists only from API 30. FIXED_SOURCE marks video content, and a
        // rate of 0 with DEFAULT removes the hint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val hz = frameRate.coerceAtLeast(0f)
        val compat = if (hz > 0f) Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE else
            Surface.FRAME_RATE_COMPATIBILITY_DEFAULT
        s.setFrameRate(hz, compat)
    }

    private fun surfaceFrom(playerView: PlayerView?): Surface? {
        // Only a SurfaceView yields a surface; any other kind of video surface view gets no
        // surface hint.
        val view = playerView?.videoSurfaceView as? SurfaceView ?: return null
        val surface = view.holder?.surface ?: return null
        return surface.takeIf { it.isValid }
    }

    @Suppress("DEPRECATION")
    private fun displayFor(activity: Activity): Display? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display ?: activity.windowManager.defaultDisplay
        } else {
            activity.windowManager.defaultDisplay
        }
    }

    fun currentRefreshRate(context: Context): Float {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        @Suppress("DEPRECATION")
        val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // context.display throws for a context that is not tied to a display, so a failure
            // falls back to the window manager's default display; with no display at all, the
            // result is 0.
            runCatching { context.display }.getOrNull() ?: wm?.defaultDisplay
        } else {
            wm?.defaultDisplay
        }
        return display?.refreshRate ?: 0f
    }
}
