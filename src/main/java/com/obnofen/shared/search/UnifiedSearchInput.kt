/*
 * Gathers the query, scope, per-scope limit, source lists and clock values a unified search reads,
 * as one immutable value.
 */
package com.obnofen.shared.search

import com.obnofen.shared.model.EpgProgram

/**
 * The default epgHorizonMs is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week.
 */
data class UnifiedSearchInput(
    val query: String,
    val scope: UnifiedSearchScope = UnifiedSearchScope.ALL,
    val limitPerScope: Int = 15,
    val channels: List<UnifiedSearchChannelSource> = emptyList(),
    val epgPrograms: List<EpgProgram> = emptyList(),
    val channelByEpgId: Map<String, UnifiedSearchChannelSource> = emptyMap(),
    val favoriteChannelIds: Set<String> = emptySet(),
    val vodItems: List<UnifiedSearchVodSource> = emptyList(),
    val seriesItems: List<UnifiedSearchSeriesSource> = emptyList(),
    val recordings: List<UnifiedSearchRecordingSource> = emptyList(),
    val favoritesFirst: Boolean = true,
    val nowMs: Long = 0L,
    val epgHorizonMs: Long = 7L * 24 * 60 * 60 * 1000,
)
