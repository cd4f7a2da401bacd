/*
 * Turns a PIN session length in seconds into a label: 0 and the presets 300, 900, 1800 and 3600
 * use localized strings, and any other value, e.g. 120, shows as "120 s".
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obnofen.app.R

@Composable
internal fun pinSessionLabel(seconds: Int): String = when (seconds) {
    0 -> stringResource(R.string.settings_pin_session_off)
    300 -> stringResource(R.string.settings_pin_session_5m)
    900 -> stringResource(R.string.settings_pin_session_15m)
    1800 -> stringResource(R.string.settings_pin_session_30m)
    3600 -> stringResource(R.string.settings_pin_session_60m)
    else -> "${seconds} s"
}
