/*
 * Result record naming a channel and the EPG id proposed for it.
 */
package com.obnofen.shared.epg

data class EpgAutoMapProposal(
    val channelId: String,
    val channelName: String,
    val suggestedEpgId: String,
    val programCount: Int,
)
