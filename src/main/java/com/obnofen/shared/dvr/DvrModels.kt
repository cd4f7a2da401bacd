/*
 * Copies a scheduled slot's id, start and end times and both paddings into a RecordingTimeSlot for
 * conflict checks.
 */
package com.obnofen.shared.dvr

fun ScheduledRecordingSlot.toTimeSlot(): RecordingTimeSlot =
    RecordingTimeSlot(
        id = id,
        startMs = startMs,
        endMs = endMs,
        paddingBeforeMin = paddingBeforeMin,
        paddingAfterMin = paddingAfterMin,
    )
