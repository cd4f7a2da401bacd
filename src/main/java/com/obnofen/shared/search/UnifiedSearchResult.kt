/*
 * Describes one search hit; the channel, program-time and content fields are nullable and default
 * to null when unset.
 */
package com.obnofen.shared.search

data class UnifiedSearchResult(
    val kind: UnifiedSearchResultKind,
    val scope: UnifiedSearchScope,
    val title: String,
    val subtitle: String,
    val channelId: String? = null,
    val programStartMs: Long? = null,
    val programStopMs: Long? = null,
    val contentId: String? = null,
)
