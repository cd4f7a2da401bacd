/*
 * Maps each AppLocale value to the display name shown in settings, read from string resources.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.shared.settings.AppLocale

/**
 * With no else branch, any value added to AppLocale needs a branch here before this compiles.
 */
@Composable
fun appLocaleLabel(locale: AppLocale): String = when (locale) {
    AppLocale.PL -> stringResource(R.string.settings_locale_pl)
    AppLocale.EN -> stringResource(R.string.settings_locale_en)
    AppLocale.DE -> stringResource(R.string.settings_locale_de)
    AppLocale.FR -> stringResource(R.string.settings_locale_fr)
}
