package com.obnofen.shared.download

/** A moment in local time, split into its calendar fields (month and day count from 1). */
internal data class EpochDateTime(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val second: Int,
)

/** The platform's wall clock, in epoch milliseconds. */
internal expect fun currentTimeMillis(): Long

/** [epochSeconds] in the device's time zone. */
internal expect fun epochSecondsToDateTime(epochSeconds: Long): EpochDateTime
