package com.obnofen.app.data.local

import com.obnofen.shared.dvr.RecordingConflictLogic
import com.obnofen.shared.dvr.RecordingTimeSlot

/**
 * Conflict checks over scheduled recordings. Each recording is turned into a
 * [RecordingTimeSlot] and the work is handed to the shared [RecordingConflictLogic].
 */
object RecordingConflict {

    const val AUTO_RESOLVE_SHIFT_MINUTES = 5

    /**
     * The padding minutes go into the slot, so effective times and overlap checks in the shared
     * logic see the same padding the entity stores.
     */
    private fun ScheduledRecordingEntity.toTimeSlot(): RecordingTimeSlot =
        RecordingTimeSlot(id, startMs, endMs, paddingBeforeMin, paddingAfterMin)

    /** The recording's effective start, epoch millis, as the shared logic computes it. */
    fun effectiveStartMs(recording: ScheduledRecordingEntity): Long =
        RecordingConflictLogic.effectiveStartMs(recording.toTimeSlot())

    /** The recording's effective end, epoch millis, as the shared logic computes it. */
    fun effectiveEndMs(recording: ScheduledRecordingEntity): Long =
        RecordingConflictLogic.effectiveEndMs(recording.toTimeSlot())

    fun overlaps(a: ScheduledRecordingEntity, b: ScheduledRecordingEntity): Boolean =
        RecordingConflictLogic.overlaps(a.toTimeSlot(), b.toTimeSlot())

    /** Recordings in [existing] that conflict with [newRecording]. */
    fun detectConflicts(
        newRecording: ScheduledRecordingEntity,
        existing: List<ScheduledRecordingEntity>,
    ): List<ScheduledRecordingEntity> {
        val slots = existing.map { it.toTimeSlot() }
        val conflictingIds = RecordingConflictLogic.detectConflicts(newRecording.toTimeSlot(), slots)
            .map { it.id }
            .toSet()
        // Filters the caller's list by id instead of using the shared result, so callers get back
        // the full entities in their original order. Every entry whose id is in the conflicting
        // set is kept, including duplicates.
        return existing.filter { conflictingIds.contains(it.id) }
    }

    /** Ids of every recording that conflicts with at least one other recording. */
    fun conflictingIds(recordings: List<ScheduledRecordingEntity>): Set<String> {
        val logic = RecordingConflictLogic
        return logic.conflictingIds(recordings.map { it.toTimeSlot() })
    }

    /** Recordings out of [recordings] that conflict with [recording]. */
    fun conflictPartners(
        recording: ScheduledRecordingEntity,
        recordings: List<ScheduledRecordingEntity>,
    ): List<ScheduledRecordingEntity> {
        val logic = RecordingConflictLogic
        val slot = recording.toTimeSlot()
        val partnerIds = logic.conflictPartners(slot, recordings.map { it.toTimeSlot() })
            .map { it.id }
            .toSet()
        // Same id-based filtering as in detectConflicts, so partners keep their order and full
        // fields.
        return recordings.filter { partnerIds.contains(it.id) }
    }

    /** New copy of [recording] with its start and end moved by [minutes]. */
    fun shiftByMinutes(
        recording: ScheduledRecordingEntity,
        minutes: Int,
    ): ScheduledRecordingEntity {
        val shifted = RecordingConflictLogic.shiftByMinutes(recording.toTimeSlot(), minutes)
        // Only start and end come back from the shifted slot. Padding, id and every other field
        // keep the recording's own values.
        return recording.copy(
            startMs = shifted.startMs,
            endMs = shifted.endMs,
        )
    }

    /**
     * Asks the shared logic for a shifted slot that no longer conflicts with
     * [existing], returning the resolved copy of [recording], or `null` when
     * none was found.
     */
    fun autoResolveByShift(
        recording: ScheduledRecordingEntity,
        existing: List<ScheduledRecordingEntity>,
    ): ScheduledRecordingEntity? {
        val logic = RecordingConflictLogic
        val slot = recording.toTimeSlot()
        // A null from the shared logic means no usable shift was found, and it is returned to the
        // caller unchanged.
        val resolved = logic.autoResolveByShift(slot, existing.map { it.toTimeSlot() })
            ?: return null
        return recording.copy(
            startMs = resolved.startMs,
            endMs = resolved.endMs,
        )
    }
}
