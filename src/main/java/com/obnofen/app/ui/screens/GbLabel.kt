/*
 * Formats a whole gigabyte count as text, e.g. 4 becomes "4 GB".
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable

@Composable
internal fun gbLabel(gb: Int): String = "$gb GB"
