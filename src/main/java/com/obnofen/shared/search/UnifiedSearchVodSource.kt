package com.obnofen.shared.search

/** Minimal VOD fields used by unified search. */
data class UnifiedSearchVodSource(val id: String, val name: String, val plot: String)
