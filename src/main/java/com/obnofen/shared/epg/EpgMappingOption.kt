/*
 * Pairs an EPG channel id with its count of loaded programs.
 */
package com.obnofen.shared.epg

data class EpgMappingOption(
    val channelId: String,
    val programCount: Int,
)
