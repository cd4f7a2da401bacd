/*
 * Holds the fixed color palette as read-only Color values on a single object. Each value is built
 * from a 0xAARRGGBB literal whose leading byte is alpha, so translucent entries such as Surface or
 * Border let whatever is drawn beneath show through. A few entries are aliases that reference
 * another token, while others repeat the same literal on their own, and the two behave differently
 * when a value is edited.
 */
package com.obnofen.shared.design.vuneo

import androidx.compose.ui.graphics.Color

/** Brand tokens. */
object VuneoTokens {
  val Bg = Color(0xFF070B14)
  val BgElevated = Color(0xFF0C1220)
  /**
   * The alpha byte 0xE0 is 224 of 255, about 88% opacity, so this surface is slightly see-through.
   */
  val Surface = Color(0xE00E1422)
  val Text = Color(0xFFF7F9FC)
  val Muted = Color(0xFF9AA6BC)
  val Muted2 = Color(0xFF6D7A92)
  val Accent = Color(0xFFFFB830)
  val Accent2 = Color(0xFFFF9A1A)
  val AccentText = Color(0xFF1A1204)
  val AccentGlow = Color(0x73FFB028)
  val AccentGlowSoft = Color(0x2EFF8C14)
  val ShadowGlowGold = Color(0x47FFA01E)
  val Info = Color(0xFF5EB3FF)
  val Danger = Color(0xFFFF6B73)
  /**
   * The alpha 0x1A is 26 of 255, roughly 10% white, while BorderStrong's 0x29 is 41, about 16%.
   */
  val Border = Color(0x1AFFFFFF)
  val BorderStrong = Color(0x29FFFFFF)
  /**
   * Gold references Accent instead of copying its literal, so editing Accent also changes Gold.
   */
  val Gold = Accent
  /** Alias — Text ile aynı renk. */
  val Ink = Text
  // Playback menu bar / header
  val MenubarBg = Color(0xFF050A18)
  // Playback stage fade
  val StageTop = Color(0xFF0B1120)
  /**
   * This has the same literal as Bg but is not an alias, so changing Bg leaves this value
   * unchanged.
   */
  val StageBottom = Color(0xFF070B14)
  val StageGlowOrange = Color(0x1AFF8C14)
  val StageGlowBlue = Color(0x12508CFF)
  // Category / nav item (gradient soft pill)
  val NavText = Color(0xEBFFFFFF)
  val NavActiveText = Color(0xFFF0C060)
  val NavActiveBorder = Color(0xE0FFC448)
  val NavActiveGlow = Color(0x52FF961E)
  val NavActiveInset = Color(0x38FFDC78)
  val NavActiveStart = Color(0x29FFB830)
  /**
   * The alpha 0x6B (107, about 42%) makes this color noticeably more opaque than NavActiveStart's
   * 0x29 (41, about 16%).
   */
  val NavActiveEnd = Color(0x6B462608)
  /** Info card gradient — lacivert çekirdek. */
  val CardStart = Color(0xF2141C2C)
  val CardEnd = Color(0xE00C121E)
  /** Premium kart — sarı çekirdek. */
  val PremiumBorder = Color(0xC7F0BC48)
  val PremiumBg = Color(0x85060C16)
  val PremiumTitle = Color(0xFFF5C85A)
  val PremiumOverlayStart = Color(0x52040810)
  val PremiumOverlayEnd = Color(0x7A080C16)
  val PremiumGlow = Color(0x1FFFD878)
  val PremiumIconRadial = Color(0x3DFFBE3C)
  val PremiumIconStart = Color(0xEB0C1220)
  val PremiumIconEnd = Color(0xF5060A14)
  /** Category strip. */
  val CategoryBorder = Color(0x3D82AAE6)
  val CategoryStart = Color(0xB80E1628)
  val CategoryEnd = Color(0xD6080E1C)
  val CategoryActiveStart = Color(0x24FFB830)
  val CategoryActiveEnd = Color(0x853C2208)
  /** Bottom sheet chrome. */
  val SheetPanel = Color(0x80060A14)
  val SheetPanelBorder = Color(0x1FFFFFFF)
  val LaneBg = Color(0x38040810)
  /** PROG card gradient. */
  val ProgLiveStart = Color(0xFF2687FF)
  val ProgLiveMid = Color(0xFF0877FF)
  val ProgLiveEnd = Color(0xFF0656B8)
  val ProgLiveBorder = Color(0xCC479BFF)
  /** NOW pill gradient. */
  val NowBadgeStart = Color(0xFFFFC44D)
  val NowBadgeMid = Color(0xFFFFB830)
  val NowBadgeEnd = Color(0xFFFF9F18)
  val NowBadgeText = Color(0xFF0A1020)
  /** NOW line (zaman çizgisi) gradient. */
  val NowLineStart = Color(0xFFFFB830)
  val NowLineEnd = Color(0xFFFF9A1A)
  /** Progress fill gradient. */
  val ProgressStart = Color(0xFFFFC44D)
  val ProgressMid = Color(0xFFFFB830)
  val ProgressBlue = Color(0xFF5EB3FF)
  val ProgressEnd = Color(0xFF3D8FD4)
  /**
   * The alpha 0x14 is 20 of 255, under 8% white.
   */
  val ProgressTrack = Color(0x14FFFFFF)
  val ProgressTrackDark = Color(0xF2162844)
  /** Player overlay primary fade. */
  val PlayerFade = Color(0xEB040810)
  val PlaycapsuleBg = Color(0xE00A1224)
  val PlaycapsuleBorder = Color(0x6B5EB3FF)
  /** Volume fill. */
  val VolumeFill = Color(0xFFFFC44D)
  /** Selected list row (gradient). */
  val RowSelectedStart = Color(0xF5060C1A)
  val RowSelectedEnd = Color(0xE60A1428)
  val RowSelectedBorder = Color(0xC75EB3FF)
  val RowSelectedGlow = Color(0x475EB3FF)
}
