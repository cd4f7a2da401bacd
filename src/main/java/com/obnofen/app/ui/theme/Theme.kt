/*
 * Provides the given parity settings to descendants through a composition local, then applies the
 * shared design theme built from the same settings: background theme and accent are passed by enum
 * name, and font scale is passed as a multiplier.
 */
package com.obnofen.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

import com.obnofen.shared.design.ObnofenThemeFromNames
import com.obnofen.shared.settings.AppParitySettings

/**
 * Code that reads this outside any ObnofenTheme gets default settings.
 */
val LocalParitySettings = staticCompositionLocalOf { AppParitySettings() }

@Composable
fun ObnofenTheme(
    parity: AppParitySettings = AppParitySettings(),
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalParitySettings provides parity) {
        ObnofenThemeFromNames(
            backgroundThemeName = parity.backgroundTheme.name,
            selectionAccentName = parity.selectionAccent.name,
            fontScaleMultiplier = parity.fontScale.multiplier(),
            content = content,
        )
    }
}
