/*
 * One guide-grid slot per channel; a null program marks an empty slot.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.EpgProgram

data class EpgGridCell(
    val channelEpgId: String,
    val program: EpgProgram?,
    val slotStartMs: Long,
    val slotStopMs: Long,
)
