/*
 * Lists the five kinds of item a search result can represent.
 */
package com.obnofen.shared.search

enum class UnifiedSearchResultKind {
    LIVE_CHANNEL,
    EPG_PROGRAM,
    VOD,
    SERIES,
    RECORDING,
}
