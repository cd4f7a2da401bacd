/*
 * Enumerates recurrence choices for a recording: none, daily, weekly or weekdays.
 */
package com.obnofen.app.data.local

enum class RecordingRepeatType {
    NONE,
    DAILY,
    WEEKLY,
    WEEKDAYS,
}
