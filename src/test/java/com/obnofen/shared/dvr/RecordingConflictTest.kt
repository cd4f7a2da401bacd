/*
 * Checks the recording conflict rules on slots given in minutes, where padding extends a window
 * before its start and after its end.
 */
package com.obnofen.shared.dvr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RecordingConflictTest {
    private val min = 60_000L
    private fun slot(id: String, start: Long, end: Long, before: Int = 0, after: Int = 0) =
        RecordingTimeSlot(id, start * min, end * min, before, after)

    @Test
    fun paddedRecordingsConflictAndAShortShiftResolvesThem() {
        // Two minutes of after-padding take news to minute 62, past film's start at 61.
        val news = slot("news", 0, 60, after = 2)
        val film = slot("film", 61, 120)
        assertEquals(listOf(news), RecordingConflictLogic.detectConflicts(film, listOf(news)))
        assertEquals(setOf("news", "film"), RecordingConflictLogic.conflictingIds(listOf(news, film, slot("late", 200, 260))))
        // The shift moves film to start at minute 66, clear of news's padded end.
        assertEquals(66 * min, RecordingConflictLogic.autoResolveByShift(film, listOf(news))?.startMs)
        // Back-to-back windows do not clash; a clash a shift can't clear stays unresolved.
        assertEquals(emptyList<RecordingTimeSlot>(), RecordingConflictLogic.detectConflicts(slot("a", 60, 90), listOf(slot("b", 0, 60))))
        assertNull(RecordingConflictLogic.autoResolveByShift(slot("x", 0, 60), listOf(slot("y", 0, 120))))
    }
}
