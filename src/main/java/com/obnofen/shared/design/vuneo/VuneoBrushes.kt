/*
 * Builds the Compose brushes for the Vuneo stage background, cards, active pills, badges, progress
 * bars and overlays, taking most colours from VuneoTokens and a few from literal ARGB values.
 * Functions that take a size fit the gradient geometry to the caller's box. The getter properties
 * build a new brush on each read, either with fixed pixel coordinates or spanning whatever area
 * they are drawn into. Angled fills from cardBrush and activePillBrush all go through
 * linearGradientCssAngle.
 */
package com.obnofen.shared.design.vuneo

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** Reusable gradients for the Vuneo design system. */
object VuneoBrushes {
    /**
     * Pair of colours for the active category pick item; activePillBrush reads indices 0 and 1 of
     * it.
     */
    private val CatpickItemActiveColors = listOf(
        Color(0x24FFB830),
        Color(0x613C2208)
    )

    fun stageBackdrop(size: IntSize): Brush = Brush.linearGradient(
        colorStops = arrayOf(
            0f to VuneoTokens.StageTop,
            1f to VuneoTokens.StageBottom
        ),
        start = Offset(0f, 0f),
        end = Offset(0f, size.height.toFloat())
    )

    /**
     * Glow centred on the top-left corner, with the radius set by whichever of 55% width or 42%
     * height is larger; e.g. 1920x1080 gives radius max(1056, 453.6) = 1056, fully transparent
     * beyond about 612 px.
     */
    fun stageGlowOrange(size: IntSize): Brush {
        val w = size.width.toFloat()
        val h = size.height.toFloat()
        return Brush.radialGradient(
            colorStops = arrayOf(
                0f to VuneoTokens.StageGlowOrange,
                0.58f to Color.Transparent
            ),
            center = Offset(0f, 0f),
            radius = maxOf(0.55f * w, 0.42f * h)
        )
    }

    /**
     * Glow centred on the right edge at 8% of the height; e.g. 1920x1080 gives centre (1920, 86.4)
     * and radius max(960, 410.4) = 960, clear from 55% of that radius.
     */
    fun stageGlowBlue(size: IntSize): Brush {
        val w = size.width.toFloat()
        val h = size.height.toFloat()
        return Brush.radialGradient(
            colorStops = arrayOf(
                0f to VuneoTokens.StageGlowBlue,
                0.55f to Color.Transparent
            ),
            center = Offset(w, h * 0.08f),
            radius = maxOf(w * 0.5f, h * 0.38f)
        )
    }

    /**
     * Spans a fixed 200 px diagonal from the origin, so larger shapes show the end colour past
     * that point.
     */
    val navActive: Brush
        get() = Brush.linearGradient(
            colors = listOf(VuneoTokens.NavActiveStart, VuneoTokens.NavActiveEnd),
            start = Offset.Zero,
            end = Offset(200f, 200f)
        )

    /**
     * Evaluated for a fixed 180x320 box; call cardBrush with the real size when the card differs.
     */
    val card: Brush
        get() = cardBrush(Size(180f, 320f))

    /**
     * A 155deg CSS angle points down and slightly right, so CardStart sits near the top-left and
     * CardEnd near the bottom-right.
     */
    fun cardBrush(size: Size): Brush =
        linearGradientCssAngle(
            cssAngleDeg = 155f,
            size = size,
            colorStops = arrayOf(
                0f to VuneoTokens.CardStart,
                1f to VuneoTokens.CardEnd
            )
        )

    /**
     * Same stops as progLive, but pinned to run from y = 0 to the given height rather than across
     * the drawn area.
     */
    fun progLiveBrush(size: Size): Brush =
        Brush.verticalGradient(
            colorStops = arrayOf(
                0f to VuneoTokens.ProgLiveStart,
                0.48f to VuneoTokens.ProgLiveMid,
                1f to VuneoTokens.ProgLiveEnd
            ),
            startY = 0f,
            endY = size.height
        )

    /**
     * Maps a CSS `linear-gradient(Xdeg, …)` angle onto start/end points centred in [size],
     * with the gradient line spanning the box's projection onto that angle.
     */
    fun linearGradientCssAngle(
        cssAngleDeg: Float,
        size: Size,
        colorStops: Array<Pair<Float, Color>>
    ): Brush {
        // CSS measures 0deg as pointing up, while cos/sin start along +x; subtracting 90 and using
        // Compose's downward y makes 0deg give (0, -1), up. For example, 135deg becomes 45deg, so
        // dx = dy ≈ 0.707, pointing toward the bottom right.
        val rad = Math.toRadians(cssAngleDeg - 90.0)
        val dx = cos(rad).toFloat()
        val dy = sin(rad).toFloat()
        val w = size.width
        val h = size.height
        // Half the box's extent along the gradient direction, so the perpendiculars through start
        // and end touch the far corners. For a 200x200 box at 135deg: (0.707·200 + 0.707·200)/2 ≈
        // 141.4, giving start (0, 0) and end (200, 200).
        val projHalf = (abs(dx) * w + abs(dy) * h) / 2f
        val cx = w / 2f
        val cy = h / 2f
        return Brush.linearGradient(
            colorStops = colorStops,
            start = Offset(cx - projHalf * dx, cy - projHalf * dy),
            end = Offset(cx + projHalf * dx, cy + projHalf * dy)
        )
    }

    /**
     * No start or end is given, so the three stops stretch over the full height of the drawn area.
     */
    val nowBadge: Brush
        get() = Brush.verticalGradient(
            colorStops = arrayOf(
                0f to VuneoTokens.NowBadgeStart,
                0.52f to VuneoTokens.NowBadgeMid,
                1f to VuneoTokens.NowBadgeEnd
            )
        )

    val nowLine: Brush
        get() = Brush.verticalGradient(
            colors = listOf(VuneoTokens.NowLineStart, VuneoTokens.NowLineEnd)
        )

    val progLive: Brush
        get() = Brush.verticalGradient(
            colorStops = arrayOf(
                0f to VuneoTokens.ProgLiveStart,
                0.48f to VuneoTokens.ProgLiveMid,
                1f to VuneoTokens.ProgLiveEnd
            )
        )

    /**
     * Four-stop left-to-right ramp over the drawn width.
     */
    val progress: Brush
        get() = Brush.horizontalGradient(
            colorStops = arrayOf(
                0f to VuneoTokens.ProgressStart,
                0.46f to VuneoTokens.ProgressMid,
                0.72f to VuneoTokens.ProgressBlue,
                1f to VuneoTokens.ProgressEnd
            )
        )

    /**
     * Runs from the origin to the opposite corner (width, height).
     */
    fun premiumOverlay(width: Float, height: Float): Brush =
        Brush.linearGradient(
            colors = listOf(
                VuneoTokens.PremiumOverlayStart,
                VuneoTokens.PremiumOverlayEnd
            ),
            start = Offset.Zero,
            end = Offset(width, height)
        )

    /**
     * Centre at 22% along each axis, radius 58% of the longer side; e.g. 400x200 gives centre (88,
     * 44), radius 232, clear beyond about 158 px.
     */
    fun premiumGlow(width: Float, height: Float): Brush =
        Brush.radialGradient(
            colorStops = arrayOf(
                0f to VuneoTokens.PremiumGlow,
                0.68f to Color.Transparent
            ),
            center = Offset(width * 0.22f, height * 0.22f),
            radius = maxOf(width, height) * 0.58f
        )

    /**
     * Ends at (size, 1.2·size), so the ramp runs steeper than 45deg.
     */
    fun premiumIcon(size: Float): Brush =
        Brush.linearGradient(
            colors = listOf(VuneoTokens.PremiumIconStart, VuneoTokens.PremiumIconEnd),
            start = Offset.Zero,
            end = Offset(size, size * 1.2f)
        )

    fun premiumIconGlow(size: Float): Brush =
        Brush.radialGradient(
            colorStops = arrayOf(
                0f to VuneoTokens.PremiumIconRadial,
                0.64f to Color.Transparent
            ),
            center = Offset(size * 0.5f, size * 0.42f),
            radius = size * 0.64f
        )

    /**
     * Transparent at the top, reaching PlayerFade at 35% of the height and holding it to the
     * bottom.
     */
    val playerFade: Brush
        get() = Brush.verticalGradient(
            colorStops = arrayOf(
                0f to Color.Transparent,
                0.35f to VuneoTokens.PlayerFade,
                1f to VuneoTokens.PlayerFade
            )
        )

    val categoryActive: Brush
        get() = Brush.linearGradient(
            colors = listOf(VuneoTokens.CategoryActiveStart, VuneoTokens.CategoryActiveEnd),
            start = Offset.Zero,
            end = Offset(200f, 200f)
        )

    val rowSelected: Brush
        get() = Brush.horizontalGradient(
            colors = listOf(VuneoTokens.RowSelectedStart, VuneoTokens.RowSelectedEnd)
        )

    /**
     * Fixed 400 px vertical span; anything taller keeps the second colour below that.
     */
    val catpickDrop: Brush
        get() = Brush.linearGradient(
            colors = listOf(
                Color(0xF710182A),
                Color(0xFA080C18)
            ),
            start = Offset.Zero,
            end = Offset(0f, 400f)
        )

    val catpickItemActiveColors: List<Color>
        get() = CatpickItemActiveColors

    /** 135deg fill, top-left → bottom-right, using [catpickItemActiveColors]. */
    fun catpickItemActiveBrush(size: Size): Brush =
        activePillBrush(size, CatpickItemActiveColors)

    /** Nav pill — same 135deg ramp as [catpickItemActiveBrush]. */
    fun navActiveBrush(size: Size): Brush =
        activePillBrush(
            size,
            listOf(VuneoTokens.NavActiveStart, VuneoTokens.NavActiveEnd)
        )

    /**
     * Only colors[0] and colors[1] are used; a list with fewer than two entries throws, and any
     * further entries are ignored.
     */
    fun activePillBrush(size: Size, colors: List<Color>): Brush =
        linearGradientCssAngle(
            cssAngleDeg = 135f,
            size = size,
            colorStops = arrayOf(
                0f to colors[0],
                1f to colors[1]
            )
        )

    /**
     * Fixed 200x200 box, where the 135deg ramp runs corner to corner.
     */
    @Deprecated("Use catpickItemActiveBrush(size) for size-aware 135deg fill")
    val catpickItemActive: Brush
        get() = catpickItemActiveBrush(Size(200f, 200f))

    /**
     * Darkens the top and is fully transparent from 42% of the height down.
     */
    val progOverlay: Brush
        get() = Brush.verticalGradient(
            colorStops = arrayOf(
                0f to Color(0x29000000),
                0.42f to Color.Transparent
            )
        )

    /**
     * Slightly lighter top shade than progOverlay, transparent from 44% down.
     */
    val progLiveOverlay: Brush
        get() = Brush.verticalGradient(
            colorStops = arrayOf(
                0f to Color(0x24000000),
                0.44f to Color.Transparent
            )
        )
}
