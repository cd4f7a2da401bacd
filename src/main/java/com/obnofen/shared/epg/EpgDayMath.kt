/*
 * Day length in milliseconds; day start delegates to localStartOfDayMs.
 */
package com.obnofen.shared.epg

object EpgDayMath {
    const val DAY_MS = 24L * 60L * 60L * 1000L

    fun startOfDayMs(timeMs: Long): Long = localStartOfDayMs(timeMs)
}
