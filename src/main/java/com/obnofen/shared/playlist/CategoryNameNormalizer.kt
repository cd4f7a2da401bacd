package com.obnofen.shared.playlist

/**
 * Cleans a provider's group/category name so that spellings differing only in spacing or in
 * decorative separators at the ends fall into one group.
 */
object CategoryNameNormalizer {
    private val whitespace = Regex("""\s+""")

    /**
     * Collapses whitespace runs to one space and strips `-`, `|`, `:` and spaces from both ends:
     * " |UK  News| " gives "UK News". A name that would end up empty is kept trimmed instead.
     */
    fun normalize(raw: String): String {
        val trimmed = raw.trim()
        val cleaned = trimmed.replace(whitespace, " ").trim('-', '|', ':', ' ')
        return cleaned.ifBlank { trimmed }
    }
}
