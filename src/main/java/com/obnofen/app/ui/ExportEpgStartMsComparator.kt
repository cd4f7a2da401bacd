/*
 * Orders EPG programs for export by startMs, ascending, so the earliest program comes first.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.EpgProgram

class ExportEpgStartMsComparator : Comparator<EpgProgram> {
    override fun compare(a: EpgProgram, b: EpgProgram): Int {
        return compareValues(a.startMs, b.startMs)
    }
}
