/*
 * Builds a Material dark color scheme from a background theme and selection accent, looked up
 * either by enum or by name, and wraps content in MaterialTheme with that scheme and the shared
 * typography. Both theme composables also multiply the ambient font scale and replace LocalDensity
 * for their subtree. The settings overload of ObnofenTheme unpacks its fields and delegates to the
 * enum overload, which also provides the settings object through LocalSharedParitySettings; the
 * name-based theme does not, so readers below it see an outer provider's value or the default.
 */
package com.obnofen.shared.design

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.settings.BackgroundTheme
import com.obnofen.shared.settings.SelectionAccent

/**
 * Static local, so changing the provided value recomposes the whole subtree. Readers outside any
 * ObnofenTheme get a default AppParitySettings().
 */
val LocalSharedParitySettings =
    androidx.compose.runtime.staticCompositionLocalOf { AppParitySettings() }

/** Material dark scheme built from the background theme and selection accent. */
fun obnofenColorScheme(
    backgroundTheme: BackgroundTheme = BackgroundTheme.DARK,
    selectionAccent: SelectionAccent = SelectionAccent.BLUE,
): ColorScheme {
    // The accent fills both primary and secondary, text on it is fixed white, and text on
    // background and surface uses one fixed light color whatever the background theme.
    val accent = Color(ObnofenColors.accentArgb(selectionAccent))
    val background = Color(ObnofenColors.backgroundArgb(backgroundTheme))
    val surface = Color(ObnofenColors.surfaceArgb(backgroundTheme))
    return darkColorScheme(
        primary = accent,
        onPrimary = Color.White,
        secondary = accent,
        onSecondary = Color.White,
        background = background,
        onBackground = Color(0xFFF4F7FBL),
        surface = surface,
        onSurface = Color(0xFFF4F7FBL),
        surfaceVariant = Color(0xFF10243BL),
        onSurfaceVariant = Color(0xFF8595A9L),
    )
}

/**
 * Uses the same role mapping as obnofenColorScheme, keyed by names instead of enums, so keep the
 * two in sync.
 */
fun obnofenColorSchemeByName(
    backgroundThemeName: String,
    selectionAccentName: String,
): ColorScheme {
    val accent = Color(ObnofenColors.accentArgbByName(selectionAccentName))
    val background = Color(ObnofenColors.backgroundArgbByName(backgroundThemeName))
    val surface = Color(ObnofenColors.surfaceArgbByName(backgroundThemeName))
    return darkColorScheme(
        primary = accent,
        onPrimary = Color.White,
        secondary = accent,
        onSecondary = Color.White,
        background = background,
        onBackground = Color(0xFFF4F7FBL),
        surface = surface,
        onSurface = Color(0xFFF4F7FBL),
        surfaceVariant = Color(0xFF10243BL),
        onSurfaceVariant = Color(0xFF8595A9L),
    )
}

/**
 * Colors and font multiplier are all derived from the one settings object, which is then also the
 * value provided to LocalSharedParitySettings.
 */
@Composable
fun ObnofenTheme(
    parity: AppParitySettings = AppParitySettings(),
    content: @Composable () -> Unit,
) = ObnofenTheme(
    backgroundTheme = parity.backgroundTheme,
    selectionAccent = parity.selectionAccent,
    fontScaleMultiplier = parity.fontScale.multiplier(),
    parityForLocal = parity,
    content = content,
)

@Composable
fun ObnofenTheme(
    backgroundTheme: BackgroundTheme,
    selectionAccent: SelectionAccent,
    fontScaleMultiplier: Float = 1f,
    parityForLocal: AppParitySettings = AppParitySettings(),
    content: @Composable () -> Unit,
) {
    val scheme = obnofenColorScheme(backgroundTheme, selectionAccent)
    val baseDensity = LocalDensity.current
    // Only fontScale changes, so dp sizes stay put and just sp text grows or shrinks; for example,
    // a system fontScale of 1.15 with multiplier 1.2 gives 1.38.
    val scaledDensity = Density(
        density = baseDensity.density,
        fontScale = baseDensity.fontScale * fontScaleMultiplier,
    )
    // When called directly, parityForLocal is not checked against backgroundTheme or
    // selectionAccent, so the provided settings can disagree with the colors actually applied.
    CompositionLocalProvider(
        LocalSharedParitySettings provides parityForLocal,
        LocalDensity provides scaledDensity,
    ) {
        MaterialTheme(
        colorScheme = scheme,
            typography = obnofenTypography(),
        content = content,
    )
    }
}

@Composable
fun ObnofenThemeFromNames(
    backgroundThemeName: String,
    selectionAccentName: String,
    fontScaleMultiplier: Float = 1f,
    content: @Composable () -> Unit,
) {
    val scheme = obnofenColorSchemeByName(backgroundThemeName, selectionAccentName)
    val baseDensity = LocalDensity.current
    val scaledDensity = Density(
        density = baseDensity.density,
        fontScale = baseDensity.fontScale * fontScaleMultiplier,
    )
    // Only density is provided here, so LocalSharedParitySettings is left unchanged inside this
    // theme.
    CompositionLocalProvider(
        LocalDensity provides scaledDensity,
    ) {
        MaterialTheme(
        colorScheme = scheme,
            typography = obnofenTypography(),
        content = content,
    )
    }
}
