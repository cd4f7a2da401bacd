/*
 * Builds Material typography by pairing the app's display and body font families.
 */
package com.obnofen.shared.design

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable

@Composable
fun obnofenTypography(): Typography =
    ObnofenTypographyTokens.materialTypography(
        display = obnofenDisplayFontFamily(),
        body = obnofenBodyFontFamily(),
    )
