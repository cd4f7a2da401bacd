package com.obnofen.shared.epg

/** One row of an EPG mapping CSV. */
data class EpgMappingCsvRow(
    val channelId: String,
    val channelName: String,
    val rawEpgId: String,
    val overrideEpgId: String,
)
