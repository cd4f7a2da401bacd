/*
 * Adapts scheduled recordings to the interval logic in RecordingConflictLogic: each call converts
 * slots with toTimeSlot, delegates, and maps the answer back. Queries that return slots match the
 * logic's results to the inputs by id, so callers get their own objects in input order. Shifting
 * calls copy the recording with only start and end replaced. The object holds no mutable state, so
 * its calls may come in any order.
 */
package com.obnofen.shared.dvr

/**
 * Overlap / conflict logic for scheduled recordings.
 * Delegates interval math to [RecordingConflictLogic].
 */
object ScheduledRecordingConflict {

    const val AUTO_RESOLVE_SHIFT_MINUTES: Int = 5

    fun effectiveStartMs(recording: ScheduledRecordingSlot): Long =
        RecordingConflictLogic.effectiveStartMs(recording.toTimeSlot())

    fun effectiveEndMs(recording: ScheduledRecordingSlot): Long =
        RecordingConflictLogic.effectiveEndMs(recording.toTimeSlot())

    fun overlaps(a: ScheduledRecordingSlot, b: ScheduledRecordingSlot): Boolean =
        RecordingConflictLogic.overlaps(a.toTimeSlot(), b.toTimeSlot())

    fun detectConflicts(
        newRecording: ScheduledRecordingSlot,
        existing: List<ScheduledRecordingSlot>,
    ): List<ScheduledRecordingSlot> {
        // Results are matched back by id, so every existing entry whose id appears is returned,
        // including any entries that share that id, and the output keeps the order of existing.
        val matchIds = RecordingConflictLogic.detectConflicts(
            newRecording.toTimeSlot(),
            existing.map { it.toTimeSlot() },
        ).mapTo(mutableSetOf()) { it.id }
        return existing.filter { it.id in matchIds }
    }

    /** Conflict partners for [recording] against the full [recordings] set. */
    fun conflictPartners(
        recording: ScheduledRecordingSlot,
        recordings: List<ScheduledRecordingSlot>,
    ): List<ScheduledRecordingSlot> {
        val matchIds = RecordingConflictLogic.conflictPartners(
            recording.toTimeSlot(),
            recordings.map { it.toTimeSlot() },
        ).mapTo(mutableSetOf()) { it.id }
        return recordings.filter { it.id in matchIds }
    }

    fun conflictingIds(recordings: List<ScheduledRecordingSlot>): Set<String> =
        RecordingConflictLogic.conflictingIds(recordings.map { it.toTimeSlot() })

    /** Shift [recording] by [minutes]. */
    fun shiftByMinutes(recording: ScheduledRecordingSlot, minutes: Int): ScheduledRecordingSlot {
        val shifted = RecordingConflictLogic.shiftByMinutes(recording.toTimeSlot(), minutes)
        // Only start and end come from the shifted slot; every other field of the recording is
        // carried over by copy.
        return recording.copy(startMs = shifted.startMs, endMs = shifted.endMs)
    }

    /**
     * Suggest a non-conflicting time for [recording] against [existing]. Returns the shifted
     * recording, or null when [RecordingConflictLogic.autoResolveByShift] finds no slot.
     */
    fun autoResolveByShift(
        recording: ScheduledRecordingSlot,
        existing: List<ScheduledRecordingSlot>,
    ): ScheduledRecordingSlot? {
        // A null from the logic means no free slot was found and is passed straight back;
        // otherwise the resolved times replace the recording's own.
        val resolved = RecordingConflictLogic.autoResolveByShift(
            recording.toTimeSlot(),
            existing.map { it.toTimeSlot() },
        ) ?: return null
        return recording.copy(startMs = resolved.startMs, endMs = resolved.endMs)
    }
}
