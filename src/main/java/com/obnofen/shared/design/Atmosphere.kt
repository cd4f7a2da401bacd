/*
 * Shared Compose styling: a full-screen backdrop composable, Modifier extensions for glows, panels
 * and a thin top highlight, and a set of gradient brushes. AtmosphereBackdrop paints
 * screenBackgroundBrush and then two faint radial tints behind its content. neonGlow delegates to
 * focusGlow, which turns an intensity into a shadow alpha and elevation. Every brush property is
 * rebuilt on each read, and channelLogoBrush picks one of eight color pairs by index.
 */
package com.obnofen.shared.design

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * El backdrop se DIBUJA (sin overlay de contenedor) sobre el [screenBackgroundBrush]
 * con dos difusiones radiales sutiles en la parte superior para dar vida al fondo sin
 * "colorear" la app. Se dibuja con `drawBehind` para no exigir un contenedor extra.
 */
@Composable
fun AtmosphereBackdrop(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // These two colors are only used at reduced alpha (0.13 and 0.08) inside the radial tints
    // below, so they never show at full strength.
    val purple = Color(0xFF1058D2)
    val teal = Color(0xFF0A48AF)
    Box(
        modifier = modifier
            .fillMaxSize()
            .drawBehind {
                // Tinte sutil del fondo (no plano): base oscura + dos difusiones muy suaves.
                drawRect(brush = screenBackgroundBrush)
                // Each gradient uses the same center and radius as the circle it fills, so it
                // fades to transparent exactly at the circle's edge; on a 1000px-wide box this
                // circle has radius 320 centered at x=340, near the top.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(purple.copy(alpha = 0.13f), Color.Transparent),
                        center = Offset(size.width * 0.34f, size.height * 0.02f),
                        radius = size.width * 0.32f,
                    ),
                    radius = size.width * 0.32f,
                    center = Offset(size.width * 0.34f, size.height * 0.02f),
                )
                // Drawn after the first circle, so where the two overlap this tint sits on top of
                // it.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(teal.copy(alpha = 0.08f), Color.Transparent),
                        center = Offset(size.width * 0.72f, size.height * 0.18f),
                        radius = size.width * 0.36f,
                    ),
                    radius = size.width * 0.36f,
                    center = Offset(size.width * 0.72f, size.height * 0.18f),
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Content draws over everything painted in drawBehind, so the backdrop never covers
        // children.
        content()
    }
}

/**
 * Glow sutil de foco para focus/hover, dibujado como sombra no recortada.
 */
fun Modifier.focusGlow(
    shape: Shape = RoundedCornerShape(8.dp),
    intensity: Float = 1f,
    color: Color = Color(0xFF1D8CFF),
): Modifier {
    // A zero or negative intensity returns the modifier unchanged instead of adding an invisible
    // shadow.
    if (intensity <= 0f) return this
    // Alpha and elevation both scale with intensity but are capped: intensity 1 gives alpha 0.28
    // and 18dp, while intensity 2 gives 0.56 clamped to 0.45 and 36dp capped to 24dp.
    val alpha = (0.28f * intensity).coerceIn(0f, 0.45f)
    val radius = (18f * intensity).dp.coerceAtMost(24.dp)
    // Ambient and spot shadows share one tinted color, and clip=false keeps the content from being
    // clipped to the shape.
    return this.shadow(
        elevation = radius,
        shape = shape,
        clip = false,
        ambientColor = color.copy(alpha = alpha),
        spotColor = color.copy(alpha = alpha),
    )
}

/**
 * Estado de glow para cards. Delega en [focusGlow]; spread y cornerRadius no se usan.
 */
fun Modifier.neonGlow(
    color: Color = Color(0xFF1D8CFF),
    shape: Shape = RoundedCornerShape(8.dp),
    intensity: Float = 1f,
    @Suppress("UNUSED_PARAMETER") spread: Dp = 14.dp,
    @Suppress("UNUSED_PARAMETER") cornerRadius: Dp = 8.dp,
): Modifier = focusGlow(shape = shape, intensity = intensity, color = color)

/** Panel con fondo vertical. La sombra va fuera del clip; el borde va encima del fondo. */
fun Modifier.glassPanel(
    shape: Shape = RoundedCornerShape(8.dp),
    fillAlpha: Float = 1f,    // clamped to 0.85..1
    borderAlpha: Float = 0.14f,
    glow: Boolean = false,
): Modifier {
    // glow only raises the shadow elevation from 4dp to 8dp. Unlike fillAlpha, borderAlpha is
    // passed through without clamping. Because fillAlpha is clamped, a value of 0.5 still renders
    // both gradient stops at 0.85.
    return this
        .shadow(elevation = if (glow) 8.dp else 4.dp, shape = shape, clip = false, ambientColor = Color.Black.copy(alpha = 0.14f), spotColor = Color.Black.copy(alpha = 0.14f))
        .clip(shape)
        .background(
            brush = Brush.verticalGradient(
                listOf(
                    Color(0xFF0C2035).copy(alpha = fillAlpha.coerceIn(0.85f, 1f)),
                    Color(0xFF071627).copy(alpha = fillAlpha.coerceIn(0.85f, 1f)),
                )
            ),
            shape = shape,
        )
        .border(width = 1.dp, color = Color(0xFF749BCC).copy(alpha = borderAlpha), shape = shape)
}

/**
 * Línea interior superior casi invisible.
 */
fun Modifier.innerSoftHighlight(
    @Suppress("UNUSED_PARAMETER") shape: Shape = RoundedCornerShape(8.dp),
): Modifier = drawBehind {
    // Values are raw pixels, not dp: on a 200px-wide element the bar runs from x=4 to x=196, 2px
    // tall starting at y=1.
    val inset = 4f
    drawRoundRect(
        color = Color.White.copy(alpha = 0.1f),
        topLeft = Offset(inset, 1f),
        size = Size(size.width - inset * 2f, 2f),
        cornerRadius = CornerRadius(4f, 4f),
    )
}

/**
 * Each of these properties uses a custom getter, so every read builds a new Brush rather than
 * returning a shared instance.
 */
val screenBackgroundBrush: Brush
    get() = Brush.verticalGradient(
        colors = listOf(Color(0xFF061526), Color(0xFF04101E)),
    )

/**
 * Uses the same two colors as glassPanel's fill, at a fixed 0.96 alpha that lies inside
 * glassPanel's clamp range.
 */
val panelSurfaceBrush: Brush
    get() = Brush.verticalGradient(
        colors = listOf(
            Color(0xFF0C2035).copy(alpha = 0.96f),
            Color(0xFF071627).copy(alpha = 0.96f),
        ),
    )

val bottomBarBrush: Brush
    get() = Brush.verticalGradient(
        colors = listOf(
            Color(0xFF071627).copy(alpha = 0.96f),
            Color(0xFF040F1B).copy(alpha = 0.98f),
        ),
    )

val accentGradient: Brush
    get() = Brush.horizontalGradient(
        colors = listOf(Color(0xFF1584FF), Color(0xFF0864EB)),
    )

val accentGradientVertical: Brush
    get() = Brush.verticalGradient(
        colors = listOf(Color(0xFF147DFF), Color(0xFF0863E6)),
    )

/**
 * Reads accentGradientVertical each time, so it always matches that brush's colors.
 */
val navActiveGradient: Brush
    get() = accentGradientVertical

val categoryActiveGradient: Brush
    get() = Brush.verticalGradient(
        colors = listOf(Color(0xFF1686FF), Color(0xFF0870F2)),
    )

val epgTileBrush: Brush
    get() = Brush.verticalGradient(colors = listOf(Color(0xFF10243B), Color(0xFF09182A)))

val epgLiveBrush: Brush
    get() = Brush.verticalGradient(colors = listOf(Color(0xFF147FFF), Color(0xFF0867ED)))

val nowBadgeBrush: Brush
    get() = Brush.verticalGradient(colors = listOf(Color(0xFF1688FF), Color(0xFF0870F0)))

val progressBrush: Brush
    get() = Brush.horizontalGradient(colors = listOf(Color(0xFF0B74FF), Color(0xFF178CFF)))

/** Gradiente decorativo por canal.
 *  Diagonal: superior-izquierda(ba) → inferior-derecha(ie). */
fun channelLogoBrush(index: Int): Brush {
    // There are eight pairs; the first color of each pair starts the gradient and the second ends
    // it.
    val pairs = listOf(
        Color(0xFF2B6CFF) to Color(0xFF153AA8),
        Color(0xFF3FB950) to Color(0xFF1A6B2E),
        Color(0xFFE85D04) to Color(0xFF8A3200),
        Color(0xFFA371F7) to Color(0xFF5A2FA0),
        Color(0xFF39C5CF) to Color(0xFF156A72),
        Color(0xFFF85149) to Color(0xFF8A1E1A),
        Color(0xFFD29922) to Color(0xFF7A5510),
        Color(0xFF7C4DFF) to Color(0xFF3D2499),
    )
    // Índice normalizado al rango de la lista, también para valores negativos.
    val i = ((index % pairs.size) + pairs.size) % pairs.size
    // Index -3 gives -3 % 8 = -3, then (-3 + 8) % 8 = 5, so it picks the sixth pair; index 9 picks
    // the second.
    val (ba, ie) = pairs[i]
    // The end point is a fixed 80px diagonal rather than the drawn size, so on larger areas the
    // remaining space is filled with the end color under the default clamp tile mode.
    return Brush.linearGradient(
        colors = listOf(ba, ie),
        start = Offset(0f, 0f),
        end = Offset(80f, 80f),
    )
}
