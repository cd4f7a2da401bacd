/*
 * Carries a channel's id, name and group, plus an epgId that defaults to null when omitted.
 */
package com.obnofen.shared.search

data class UnifiedSearchChannelSource(
    val id: String,
    val name: String,
    val group: String,
    val epgId: String? = null
)
