/*
 * Lists the search scopes, ALL plus five areas; RECORDINGS here is spelled differently from the
 * RECORDING result kind.
 */
package com.obnofen.shared.search

enum class UnifiedSearchScope {
    ALL,
    LIVE,
    EPG,
    VOD,
    SERIES,
    RECORDINGS,
}
