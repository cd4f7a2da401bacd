/*
 * Finds every pair of programs whose time ranges overlap across the whole given list, without
 * grouping by channel.
 */
package com.obnofen.app.data.epg

import com.obnofen.app.data.model.EpgProgram

object EpgConflictDetector {
    fun detectOverlaps(programs: List<EpgProgram>): List<EpgConflictPair> {
        val sorted = programs.sortedBy { it.startMs }
        val conflicts = mutableListOf<EpgConflictPair>()
        for (i in sorted.indices) {
            val a = sorted[i]
            for (j in i + 1 until sorted.size) {
                val b = sorted[j]
                // The list is sorted by start, so once b starts at or after a stops, later
                // programs can't overlap a. For example, a 10–20 and b 15–25 form a pair, while c
                // 20–30 ends the scan.
                if (b.startMs >= a.stopMs) break
                if (a.startMs < b.stopMs && a.stopMs > b.startMs) {
                    conflicts += EpgConflictPair(a, b)
                }
            }
        }
        return conflicts
    }
}
