/*
 * Holds the app's color tokens as Long ARGB constants with an FF alpha byte, plus Float opacities
 * on a 0 to 1 scale that are kept apart from the color they pair with. Several tokens are aliases
 * of others, so changing a base such as TextPrimary, Surface0 or Surface2 also changes every token
 * defined from it. accentArgb, backgroundArgb and surfaceArgb map settings enums to colors. The
 * ByName variants upper-case a stored string first, so "green" resolves like "GREEN". Any
 * unrecognised string, including an empty one, falls back to the BLUE or DARK result.
 */
package com.obnofen.shared.design

import com.obnofen.shared.settings.BackgroundTheme
import com.obnofen.shared.settings.SelectionAccent

/** Centralized color tokens. */
object ObnofenColors {
  // ─── BRAND ───────────────────────────────────────────
  const val Blue:             Long = 0xFF0877FF
  const val BlueBright:       Long = 0xFF1D8CFF
  const val BlueDark:         Long = 0xFF0753D8
  const val BluePillTop:      Long = 0xFF1584FF
  const val BluePillBottom:   Long = 0xFF0864EB

  // ─── BACKGROUNDS ─────────────────────────────────────
  const val Bg0:              Long = 0xFF050A15
  const val Bg1:              Long = 0xFF061326
  const val Bg2:              Long = 0xFF08182B
  const val Surface0:         Long = 0xFF09182A
  const val Surface1:         Long = 0xFF0C1D32
  const val Surface2:         Long = 0xFF10243B
  const val Surface3:         Long = 0xFF132A44

  // ─── TYPE ────────────────────────────────────────────
  const val TextPrimary:      Long = 0xFFF4F7FB
  const val TextSecondary:    Long = 0xFFC1CCDA
  const val TextMuted:        Long = 0xFF8595A9
  const val TextDate:         Long = 0xFFAEB9C8
  const val TextDescription:  Long = 0xFFC6D0DD
  const val TextPillInactive: Long = 0xFFD5DDE8
  const val OnPrimary:        Long = 0xFFFFFFFF

  // ─── EFFECTS ─────────────────────────────────────────
  const val GlowBlue:         Long = 0xFF1D8CFF

  // ─── BORDERS (stored as RGB + alpha) ─────────────────
  const val BorderSubtleRgb:  Long = 0xFF749BCC
  /**
   * Pairs with BorderSubtleRgb. The RGB token keeps an FF alpha byte, and this value supplies the
   * real opacity, 0.14, separately.
   */
  const val BorderSubtleAlpha: Float = 0.14f
  /**
   * Same RGB as BorderSubtleRgb; only the paired alpha differs, 0.22 against 0.14.
   */
  const val BorderMediumRgb:  Long = 0xFF749BCC
  const val BorderMediumAlpha: Float = 0.22f
  const val BorderStrongRgb:  Long = 0xFF69A0E6
  const val BorderStrongAlpha: Float = 0.32f

  // ─── NAV ACTIVE PILL ─────────────────────────────────
  const val BlueNavStart:     Long = 0xFF086CFF
  const val BlueNavEnd:       Long = 0xFF0B58E7

  // ─── SIDEBAR / NAVBAR ────────────────────────────────
  const val Sidebar:          Long = 0xFF061326
  /**
   * An opacity, not a color, so it cannot be used where an ARGB Long is expected.
   */
  const val PillInactiveAlpha: Float = 0.55f

  // ─── LIVE BADGE ──────────────────────────────────────
  const val LiveBadge:        Long = 0xFFFF234C

  // ─── CHANNEL ROW ─────────────────────────────────────
  const val ChannelRow:         Long = 0xFF091A2D
  const val ChannelRowSelected: Long = 0xFF0D2239

  // ─── CARDS ───────────────────────────────────────────
  const val CardElevated:     Long = 0xFF0C1D32

  // ─── PREMIUM ACCENTS ─────────────────────────────────
  const val BlueFocusStart:   Long = 0xFF0B6DF4
  const val BlueFocusEnd:     Long = 0xFF0A58DD
  const val BlueBorderFocus:  Long = 0xFF2995FF
  const val BlueProgressStart: Long = 0xFF0B74FF
  const val BlueProgressEnd:  Long = 0xFF178CFF
  const val BlueFocus:        Long = 0xFF258FFF
  const val HealthAlive:      Long = 0xFF3FB950
  const val HealthUnresponsive: Long = 0xFF8B949E
  const val HealthGeoblocked: Long = 0xFFD29922
  const val HealthDead:       Long = 0xFFF85149
  const val HealthDrm:        Long = 0xFFA371F7
  const val HealthUnknown:    Long = 0xFF484F58
  /**
   * Defined by reference to other constants, so these aliases follow their bases. For example,
   * EpgPast is Surface0, EpgLive is Blue and NowLine is BlueBright.
   */
  const val OnSurface:        Long = TextPrimary
  const val OnBackground:     Long = TextPrimary
  const val OnSurfaceVariant: Long = TextMuted
  const val SurfaceVariant:   Long = Surface2
  const val EpgPast:          Long = Surface0
  /**
   * A two-step alias: EpgCell resolves to SurfaceVariant, which is Surface2. EpgFuture takes the
   * same path.
   */
  const val EpgCell:          Long = SurfaceVariant
  const val EpgLive:          Long = Blue
  const val EpgCellHover:     Long = 0xFF142C47
  const val EpgFuture:        Long = SurfaceVariant
  const val NowLine:          Long = BlueBright
  const val ProgressTrack:    Long = 0xFF17314F

  // ─── PREMIUM-COMPONENT TOKENS ────────────────────────
  /** Border for unfocused cards. */
  const val BorderSubtle:        Long = 0xFF24344F
  /** Selection accent fill at low alpha. */
  const val SelectionOverlayAlpha: Float = 0.22f
  /** Premium gold. */
  const val PremiumGold:         Long = 0xFFE8B84A
  /** Timeline ruler text. */
  const val TextTimeline:        Long = 0xFFB6C2D0
  /** EPG grid table colors. */
  const val TextGridTitle:       Long = 0xFFEDF2F8
  const val TextGridTime:        Long = 0xFF9EACBD
  /** Action icon text. */
  const val TextAction:          Long = 0xFFD7E0EB

  /** Maps a SelectionAccent enum to its accent color. */
  fun accentArgb(accent: SelectionAccent): Long = when (accent) {
    // Accents reuse the health colors, so GREEN shares HealthAlive and PURPLE shares HealthDrm.
    // The when has no else branch, so adding a SelectionAccent value stops compilation here until
    // it is given a color.
    SelectionAccent.BLUE   -> Blue
    SelectionAccent.GREEN  -> HealthAlive
    SelectionAccent.AMBER  -> HealthGeoblocked
    SelectionAccent.RED    -> HealthDead
    SelectionAccent.PURPLE -> HealthDrm
  }

  /** Maps a BackgroundTheme to its background color. */
  fun backgroundArgb(theme: BackgroundTheme): Long = when (theme) {
    // DARK and NAVY reuse Bg0 and Bg1, while DARKER uses a literal that has no named token.
    BackgroundTheme.DARK   -> Bg0
    BackgroundTheme.NAVY   -> Bg1
    BackgroundTheme.DARKER -> 0xFF02050C
  }

  /** Maps a BackgroundTheme to the matching surface tone. */
  fun surfaceArgb(theme: BackgroundTheme): Long = when (theme) {
    // Follows the same theme split as backgroundArgb: DARK and NAVY map to Surface0 and Surface1,
    // and DARKER again uses an unnamed literal.
    BackgroundTheme.DARK   -> Surface0
    BackgroundTheme.NAVY   -> Surface1
    BackgroundTheme.DARKER -> 0xFF080E18
  }

  /** Resolve a settings stored-string ("BLUE"/"GREEN"/...) to its
      accent hex. Unknown values fall back to Blue. */
  fun accentArgbByName(name: String): Long = when (name.uppercase()) {
    "BLUE"   -> accentArgb(SelectionAccent.BLUE)
    "GREEN"  -> accentArgb(SelectionAccent.GREEN)
    "AMBER"  -> accentArgb(SelectionAccent.AMBER)
    "RED"    -> accentArgb(SelectionAccent.RED)
    "PURPLE" -> accentArgb(SelectionAccent.PURPLE)
    else     -> accentArgb(SelectionAccent.BLUE)
  }

  /** Resolve a settings stored-string ("DARK"/"NAVY"/"DARKER") to the
      background hex. Unknown values fall back to DARK. */
  fun backgroundArgbByName(name: String): Long = when (name.uppercase()) {
    "DARK"   -> backgroundArgb(BackgroundTheme.DARK)
    "NAVY"   -> backgroundArgb(BackgroundTheme.NAVY)
    "DARKER" -> backgroundArgb(BackgroundTheme.DARKER)
    else     -> backgroundArgb(BackgroundTheme.DARK)
  }

  /** Resolve a settings stored-string to the surface hex. */
  fun surfaceArgbByName(name: String): Long = when (name.uppercase()) {
    "DARK"   -> surfaceArgb(BackgroundTheme.DARK)
    "NAVY"   -> surfaceArgb(BackgroundTheme.NAVY)
    "DARKER" -> surfaceArgb(BackgroundTheme.DARKER)
    else     -> surfaceArgb(BackgroundTheme.DARK)
  }
}
