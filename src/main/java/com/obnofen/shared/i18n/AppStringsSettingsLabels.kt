/*
 * Groups the display strings for settings: a subtitle, two placeholder texts, and one label for
 * each locale, buffer size, font scale, theme and accent choice.
 */
package com.obnofen.shared.i18n

/**
 * Every property is a non-null String with no default, so each constructor call must supply all 23
 * labels; as a data class, instances compare by value and can be varied with copy.
 */
data class AppStringsSettingsLabels(
    val subtitle: String,
    val userAgentDefaultPlaceholder: String,
    val optionalPlaceholder: String,
    val localePolish: String,
    val localeEnglish: String,
    val localeGerman: String,
    val localeFrench: String,
    val bufferSmall: String,
    val bufferMedium: String,
    val bufferLarge: String,
    val bufferVeryLarge: String,
    val fontScaleSmall: String,
    val fontScaleMedium: String,
    val fontScaleLarge: String,
    val fontScaleExtraLarge: String,
    val themeDark: String,
    val themeDarker: String,
    val themeNavy: String,
    val accentBlue: String,
    val accentGreen: String,
    val accentAmber: String,
    val accentRed: String,
    val accentPurple: String
)
