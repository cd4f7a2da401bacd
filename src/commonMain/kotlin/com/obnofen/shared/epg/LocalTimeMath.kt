package com.obnofen.shared.epg

/** Minutes since local midnight of [timeMs], in the device's time zone. */
expect fun localMinutesOfDay(timeMs: Long): Int

/** ISO day of week of [timeMs] in the device's time zone: Monday is 1, Sunday is 7. */
expect fun dayOfWeekIso(timeMs: Long): Int

/** Local midnight that starts the day of [timeMs], in epoch milliseconds. */
expect fun localStartOfDayMs(timeMs: Long): Long
