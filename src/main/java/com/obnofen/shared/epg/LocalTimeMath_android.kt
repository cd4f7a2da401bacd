/*
 * Android versions of the local-time helpers, each building a fresh Calendar in the default time
 * zone from epoch milliseconds.
 */
package com.obnofen.shared.epg

import java.util.Calendar

actual fun localMinutesOfDay(timeMs: Long): Int {
    val calendar = Calendar.getInstance().apply { timeInMillis = timeMs }
    // Seconds are dropped, so 14:35:59 gives 14*60+35 = 875.
    return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
}

actual fun dayOfWeekIso(timeMs: Long): Int {
    val calendar = Calendar.getInstance().apply { timeInMillis = timeMs }
    // Calendar numbers Sunday as 1, so this remaps to ISO order, with Monday as 1 and Sunday as 7.
    return when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> 7
        Calendar.MONDAY -> 1
        Calendar.TUESDAY -> 2
        Calendar.WEDNESDAY -> 3
        Calendar.THURSDAY -> 4
        Calendar.FRIDAY -> 5
        Calendar.SATURDAY -> 6
        else -> 1
    }
}

actual fun localStartOfDayMs(timeMs: Long): Long =
    Calendar.getInstance().apply {
        timeInMillis = timeMs
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
