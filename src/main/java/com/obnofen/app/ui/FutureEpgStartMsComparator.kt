/*
 * Orders EPG programs by startMs, ascending, so the soonest program comes first.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.EpgProgram

class FutureEpgStartMsComparator : Comparator<EpgProgram> {
    override fun compare(a: EpgProgram, b: EpgProgram): Int {
        return compareValues(a.startMs, b.startMs)
    }
}
