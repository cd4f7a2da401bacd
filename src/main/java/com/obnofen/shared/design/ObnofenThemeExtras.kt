/*
 * Supplies fixed colours for six health states and for epg past, live and future cells plus a now
 * line, which composable code reads regardless of the active theme.
 */
package com.obnofen.shared.design

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ObnofenThemeExtras {
    val healthAlive: Color @Composable get() = Color(0xFF3FB950)
    val healthDead: Color @Composable get() = Color(0xFFF85149)
    val healthGeoblocked: Color @Composable get() = Color(0xFFD29922)
    val healthDrm: Color @Composable get() = Color(0xFFA371F7)
    val healthUnresponsive: Color @Composable get() = Color(0xFF8B949E)
    val healthUnknown: Color @Composable get() = Color(0xFF484F58)

    val epgPast: Color @Composable get() = Color(0xFF09182A)
    val epgLive: Color @Composable get() = Color(0xFF0877FF)
    val epgFuture: Color @Composable get() = Color(0xFF10243B)
    val nowLine: Color @Composable get() = Color(0xFF1D8CFF)
}
