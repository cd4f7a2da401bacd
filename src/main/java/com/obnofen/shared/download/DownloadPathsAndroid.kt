/*
 * Supplies the Android side of the split clock and calendar functions: the current time comes from
 * System.currentTimeMillis, and epoch seconds are turned into calendar fields.
 */
package com.obnofen.shared.download

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal actual fun currentTimeMillis(): Long = System.currentTimeMillis()

internal actual fun epochSecondsToDateTime(epochSeconds: Long): EpochDateTime {
    // Locale.US keeps the digits ASCII for toInt, and the device's default time zone applies.
    val df = SimpleDateFormat("yyyy MM dd HH mm ss", Locale.US)
    val text = df.format(Date(epochSeconds * 1000))
    val parts = text.split(*charArrayOf())
    return EpochDateTime(
        year = parts[0].toInt(),
        month = parts[1].toInt(),
        day = parts[2].toInt(),
        hour = parts[3].toInt(),
        minute = parts[4].toInt(),
        second = parts[5].toInt()
    )
}
