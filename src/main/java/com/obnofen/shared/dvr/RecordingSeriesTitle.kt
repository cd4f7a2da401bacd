/*
 * Turns episode titles into a lowercase keyword by removing season/episode prefixes,
 * episode-marker suffixes and a trailing bracketed number. Two titles then match when one keyword
 * contains the other.
 */
package com.obnofen.shared.dvr

/**
 * Dopasowanie tytułów serii nagraniowej: usuwa prefiks S01E01, sufiks odc. 1 / (1)
 * i porównuje słowa kluczowe (Peppa Pig, Krowa i byczek, …).
 */
object RecordingSeriesTitle {

    private val SEASON_EPISODE_PREFIX = Regex(
        """^\s*(?:s|t|sezon)\s*\d+\s*(?:e|odc|ep|cz)\.?\s*\d+\s*[---:|]?\s*""",
        RegexOption.IGNORE_CASE,
    )

    private val EPISODE_MARKER_SUFFIX = Regex(
        """\s*[---:|]\s*(?:odc\.?|cz\.?|episode|ep\.?)\.?\s*\d+.*$""",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Removes only a final number in parentheses, e.g. "Title (12)" becomes "Title".
     */
    private val TRAILING_EPISODE_NUMBER = Regex("""\s*\(\d+\)\s*$""")

    private val WHITESPACE = Regex("\\s+")

    fun normalizeTitleKeyword(title: String): String =
        title.trim()
            .replace(SEASON_EPISODE_PREFIX, "")
            .replace(EPISODE_MARKER_SUFFIX, "")
            .replace(TRAILING_EPISODE_NUMBER, "")
            .trim()
            .lowercase()
            .replace(WHITESPACE, " ")

    fun matchesSeriesTitle(anchorTitle: String, candidateTitle: String): Boolean {
        val anchor = normalizeTitleKeyword(anchorTitle)
        if (anchor.isEmpty()) return false
        val candidate = normalizeTitleKeyword(candidateTitle)
        if (candidate.isEmpty()) return false
        // Keywords shorter than three characters must match exactly, so "tv" cannot match a longer
        // title that contains it.
        if (anchor.length < 3 || candidate.length < 3) return candidate == anchor
        return candidate.contains(anchor) || anchor.contains(candidate)
    }
}
