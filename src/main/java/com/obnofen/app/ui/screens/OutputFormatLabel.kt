/*
 * Maps each Xtream output format to a fixed, untranslated display name, e.g. TS shows as
 * "MPEG-TS".
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable

import com.obnofen.app.data.settings.XtreamOutputFormat

@Composable
internal fun outputFormatLabel(format: XtreamOutputFormat): String = when (format) {
    XtreamOutputFormat.HLS -> "HLS"
    XtreamOutputFormat.TS -> "MPEG-TS"
}
