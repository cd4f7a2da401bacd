package com.obnofen.app.ui

import com.obnofen.app.data.model.EpgProgram

/** Orders programs by start time, earliest first. */
class ProgramsInWindowComparator : Comparator<EpgProgram> {
    /**
     * Equal start times compare as zero; a stable sort keeps their input order.
     */
    override fun compare(
        a: EpgProgram,
        b: EpgProgram,
    ): Int = compareValues(a.startMs, b.startMs)
}
