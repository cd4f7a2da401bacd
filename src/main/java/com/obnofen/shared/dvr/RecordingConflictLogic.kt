/*
 * Decides whether DVR recordings collide once their padding is added, and suggests a single
 * five-minute forward shift to clear a collision. Every check goes through overlaps, which widens
 * both slots by their padding minutes. detectConflicts and conflictPartners compare one slot
 * against a list, and conflictingIds compares all pairs. autoResolveByShift joins detection with
 * shiftByMinutes. The object holds no state.
 */
package com.obnofen.shared.dvr

object RecordingConflictLogic {

    private const val MS_PER_MIN = 60_000L

    const val AUTO_RESOLVE_SHIFT_MINUTES = 5

    fun effectiveStartMs(slot: RecordingTimeSlot): Long =
        slot.startMs - slot.paddingBeforeMin * MS_PER_MIN

    fun effectiveEndMs(slot: RecordingTimeSlot): Long =
        slot.endMs + slot.paddingAfterMin * MS_PER_MIN

    fun overlaps(a: RecordingTimeSlot, b: RecordingTimeSlot): Boolean {
        // Slots with the same id count as one recording, so a slot never conflicts with itself.
        if (a.id == b.id) return false
        val aStart = effectiveStartMs(a)
        val aEnd = effectiveEndMs(a)
        val bStart = effectiveStartMs(b)
        val bEnd = effectiveEndMs(b)
        // A slot whose padded end equals another's padded start does not overlap it, e.g. end
        // 10:00 and start 10:00.
        return aStart < bEnd && bStart < aEnd
    }

    fun detectConflicts(
        newRecording: RecordingTimeSlot,
        existing: List<RecordingTimeSlot>,
    ): List<RecordingTimeSlot> =
        existing.filter { other ->
            other.id != newRecording.id && overlaps(newRecording, other)
        }

    /**
     * Checks each pair once; an id enters the set if it overlaps any other slot, kept in
     * first-seen order.
     */
    fun conflictingIds(slots: List<RecordingTimeSlot>): Set<String> {
        val out = linkedSetOf<String>()
        for (i in slots.indices) {
            for (j in i + 1 until slots.size) {
                if (overlaps(slots[i], slots[j])) {
                    out.add(slots[i].id)
                    out.add(slots[j].id)
                }
            }
        }
        return out
    }

    fun conflictPartners(
        slot: RecordingTimeSlot,
        slots: List<RecordingTimeSlot>,
    ): List<RecordingTimeSlot> =
        slots.filter { other ->
            other.id != slot.id && overlaps(slot, other)
        }

    fun shiftByMinutes(slot: RecordingTimeSlot, minutes: Int): RecordingTimeSlot {
        val delta = minutes * MS_PER_MIN
        return slot.copy(
            startMs = slot.startMs + delta,
            endMs = slot.endMs + delta,
        )
    }

    /**
     * Jeśli nowa pozycja nie koliduje — zwraca null (brak zmian).
     * Po przesunięciu o [AUTO_RESOLVE_SHIFT_MINUTES] minut do przodu nadal konflikt — null.
     */
    fun autoResolveByShift(
        slot: RecordingTimeSlot,
        existing: List<RecordingTimeSlot>,
    ): RecordingTimeSlot? {
        if (detectConflicts(slot, existing).isEmpty()) return null
        val shifted = shiftByMinutes(slot, AUTO_RESOLVE_SHIFT_MINUTES)
        // Only one shift is tried, and the padding moves with the slot.
        if (detectConflicts(shifted, existing).isNotEmpty()) return null
        return shifted
    }
}
