/*
 * Builds the two bundled font families from generated Compose resources: Outfit for display text
 * and Source Sans 3 for body text. Each family offers four weights, from Normal to Bold. Both
 * functions are composable because the resource Font lookups must run inside composition.
 */
package com.obnofen.shared.design

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import org.jetbrains.compose.resources.Font
import obnofen.shared.generated.Res
import obnofen.shared.generated.outfit_bold
import obnofen.shared.generated.outfit_medium
import obnofen.shared.generated.outfit_regular
import obnofen.shared.generated.outfit_semibold
import obnofen.shared.generated.source_sans3_bold
import obnofen.shared.generated.source_sans3_medium
import obnofen.shared.generated.source_sans3_regular
import obnofen.shared.generated.source_sans3_semibold

/**
 * Bundled design typography: Outfit for display text, Source Sans 3 for body text.
 */
@Composable
fun obnofenDisplayFontFamily(): FontFamily =
    FontFamily(
        Font(Res.font.outfit_regular, FontWeight.Normal),
        Font(Res.font.outfit_medium, FontWeight.Medium),
        Font(Res.font.outfit_semibold, FontWeight.SemiBold),
        Font(Res.font.outfit_bold, FontWeight.Bold),
    )

/**
 * Maps each weight to its own face. A request for a weight that is not listed, such as Light, is
 * resolved by Compose's font matching among these four.
 */
@Composable
fun obnofenBodyFontFamily(): FontFamily =
    FontFamily(
        Font(Res.font.source_sans3_regular, FontWeight.Normal),
        Font(Res.font.source_sans3_medium, FontWeight.Medium),
        Font(Res.font.source_sans3_semibold, FontWeight.SemiBold),
        Font(Res.font.source_sans3_bold, FontWeight.Bold),
    )
