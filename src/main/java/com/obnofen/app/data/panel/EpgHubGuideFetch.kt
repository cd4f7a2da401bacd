package com.obnofen.app.data.panel

import com.obnofen.app.data.model.EpgProgram

/** EPG programy z panela (hub) + počty dávok. */
data class EpgHubGuideFetch(
    val programs: List<EpgProgram>,
    val channelKeyCount: Int,
    val batchCount: Int,
    val successfulBatchCount: Int,
    val failedBatchCount: Int,
)
