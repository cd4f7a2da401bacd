/*
 * Builds a Material 3 Typography from the library's default scale, changing only the font family
 * of each style, so sizes, weights, line heights and letter spacing stay at Material's defaults.
 */
package com.obnofen.shared.design

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontFamily

/** Material 3's type scale set in the design's two families. */
object ObnofenTypographyTokens {
    /** [display] sets the display, headline and title styles; [body] the body and label styles. */
    fun materialTypography(display: FontFamily, body: FontFamily): Typography {
        // The default scale supplies every attribute except the family; each copy below swaps in
        // only the family.
        val base = Typography()
        // Each of the fifteen styles is passed explicitly: any style left out of this call would
        // keep the default family rather than either design family.
        return Typography(
            displayLarge = base.displayLarge.copy(fontFamily = display),
            displayMedium = base.displayMedium.copy(fontFamily = display),
            displaySmall = base.displaySmall.copy(fontFamily = display),
            headlineLarge = base.headlineLarge.copy(fontFamily = display),
            headlineMedium = base.headlineMedium.copy(fontFamily = display),
            headlineSmall = base.headlineSmall.copy(fontFamily = display),
            titleLarge = base.titleLarge.copy(fontFamily = display),
            titleMedium = base.titleMedium.copy(fontFamily = display),
            titleSmall = base.titleSmall.copy(fontFamily = display),
            bodyLarge = base.bodyLarge.copy(fontFamily = body),
            bodyMedium = base.bodyMedium.copy(fontFamily = body),
            bodySmall = base.bodySmall.copy(fontFamily = body),
            labelLarge = base.labelLarge.copy(fontFamily = body),
            labelMedium = base.labelMedium.copy(fontFamily = body),
            labelSmall = base.labelSmall.copy(fontFamily = body),
        )
    }
}
