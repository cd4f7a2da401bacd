/*
 * Holds two overlapping programs from EpgConflictDetector, with the earlier-starting one first.
 */
package com.obnofen.app.data.epg

import com.obnofen.app.data.model.EpgProgram

data class EpgConflictPair(val first: EpgProgram, val second: EpgProgram)
