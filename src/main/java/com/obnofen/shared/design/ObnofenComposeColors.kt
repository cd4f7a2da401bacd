/*
 * Holds the design system's color tokens as Compose Colors, grouped as backgrounds, surfaces,
 * borders, glows, accents, text and semantic colors. Every token except TextOnAccent is built
 * through the private rgb helper when the object is first used. Callers only read these vals.
 */
package com.obnofen.shared.design

import androidx.compose.ui.graphics.Color

/** Canonical color tokens of the design system. */
@Suppress("MagicNumber")
object ObnofenComposeColors {
    /**
     * Color(Long) reads the literal as 0xAARRGGBB, then copy replaces the alpha. So
     * rgb(0xFF749BCC, 0.14f) gives that blue at 14% opacity, and the FF byte in a literal is kept
     * only when no alpha is passed.
     */
    private fun rgb(argb: Long, alpha: Float = 1f): Color = Color(argb).copy(alpha = alpha)

    // Backgrounds
    val Bg0 = rgb(0xFF050A15)
    val Bg1 = rgb(0xFF061326)
    val Bg2 = rgb(0xFF08182B)
    /**
     * BgBaseTop repeats Bg1's literal, so the two stay equal only while both are edited together.
     */
    val BgBaseTop = rgb(0xFF061326)
    val BgDeep = rgb(0xFF04111F)
    val BgMid = rgb(0xFF071626)
    val BgSurface = rgb(0xFF09182A)
    val SurfaceElevated = rgb(0xFF0C2035)
    val SurfaceCell = rgb(0xFF10243B)
    val SurfaceCellIdle = rgb(0xFF0E2238)
    val SurfaceChannel = rgb(0xFF091A2D)
    val SurfaceChannelSelected = rgb(0xFF0D2239)
    val SurfaceBottom = rgb(0xFF061524)
    val SurfacePillIdle = rgb(0xFF0A192C)
    val SurfaceNav = rgb(0xFF061426)

    // Surfaces
    val Surface0 = rgb(0xFF09182A)
    val Surface1 = rgb(0xFF0C1D32)
    val Surface2 = rgb(0xFF10243B)

    // Borders
    val BorderSubtle = rgb(0xFF749BCC, 0.14f)
    val BorderCell = rgb(0xFF6A8CB4, 0.11f)
    val BorderPill = rgb(0xFF6996CD, 0.22f)
    val BorderAction = rgb(0xFF6E96C3, 0.18f)
    val BorderNavActive = rgb(0xFF7EB8F0, 0.2f)
    val BorderNavHover = rgb(0xFF8CB4E0, 0.12f)
    val NavAccentStart = rgb(0xFF6BB4FF)
    val NavAccentEnd = rgb(0xFF2A6BBF)
    val BorderCategoryActive = rgb(0xFF52A0FF, 0.45f)
    val BorderCellSelected = rgb(0xFF479BFF, 0.8f)
    val BorderPreview = rgb(0xFF69A0CD, 0.18f)
    val BorderPremium = rgb(0xFFAA914B, 0.17f)
    val Divider = rgb(0xFF78A0C8, 0.12f)

    // Glows
    val GlowNav = rgb(0xFF1A5088)
    val GlowCategory = rgb(0xFF0F70F5)
    val GlowCell = rgb(0xFF106CF5)
    val GlowNow = rgb(0xFF0F73FA)
    val GlowNowLine = rgb(0xFF0F78FF)
    val GlowPremium = rgb(0xFFD2AA3C)

    // Accents
    val NowLine = rgb(0xFF1D8CFF)
    val Accent = rgb(0xFF0753D8)
    val AccentBright = rgb(0xFF1D8CFF)
    val AccentSoft = rgb(0xFF0877FF)

    // Text
    val TextPrimary = rgb(0xFFF4F7FB)
    val TextSecondary = rgb(0xFFC1CCDA)
    val TextMuted = rgb(0xFF8595A9)
    val TextDim = rgb(0xFF6E7F98)
    /**
     * Taken straight from Color.White rather than built by rgb, so it is fully opaque white.
     */
    val TextOnAccent = Color.White

    // Semantic
    val Live = rgb(0xFFFF234C)
    val PremiumGold = rgb(0xFFE8B84A)
    val ProgressTrack = rgb(0xFF17314F)
    val Atmosphere = rgb(0xFF1A4FBF)
}
