/*
 * Orders a week's programs by startMs, ascending, so the earliest comes first.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.EpgProgram

class WeekProgramStartMsComparator : Comparator<EpgProgram> {
    override fun compare(a: EpgProgram, b: EpgProgram): Int {
        return compareValues(a.startMs, b.startMs)
    }
}
