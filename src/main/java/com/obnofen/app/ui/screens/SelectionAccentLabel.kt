/*
 * Maps each SelectionAccent value to the colour name shown in settings, read from string
 * resources.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.shared.settings.SelectionAccent

/**
 * The block body returns the when expression directly. With no else branch, adding a
 * SelectionAccent value requires a new resource branch here.
 */
@Composable
fun selectionAccentLabel(accent: SelectionAccent): String {
    return when (accent) {
        SelectionAccent.BLUE -> stringResource(R.string.settings_accent_blue)
        SelectionAccent.GREEN -> stringResource(R.string.settings_accent_green)
        SelectionAccent.AMBER -> stringResource(R.string.settings_accent_amber)
        SelectionAccent.RED -> stringResource(R.string.settings_accent_red)
        SelectionAccent.PURPLE -> stringResource(R.string.settings_accent_purple)
    }
}
