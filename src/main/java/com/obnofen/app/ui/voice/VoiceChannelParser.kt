/*
 * Pulls a channel number out of recognized speech. It first looks for a keyword followed by a
 * number anywhere in the text, and otherwise accepts text that is only a number.
 */
package com.obnofen.app.ui.voice

import java.util.Locale

/**
 * Extracts a channel number from recognized speech for voice channel commands.
 */
object VoiceChannelParser {
    private val KEYWORD_NUMBER = Regex(
        """(?:kanał|kanal|numer|stacja|channel)\s+#?\s*(\d+)\b""",
    )
    private val NUMBER_ONLY = Regex("""^\s*(\d+)\s*$""")
    private val POLISH_LOCALE = Locale.forLanguageTag("pl-PL")

    fun parseChannelNumber(query: String): Int? {
        // Lowercasing in the Polish locale lets uppercase spoken forms such as KANAŁ match the
        // keyword pattern.
        val normalized = query.trim().lowercase(POLISH_LOCALE)
        if (normalized.isEmpty()) return null

        // For example, "kanał #12" gives 12, and "7 please" matches neither pattern and gives
        // null; a number too large for Int also ends in null.
        KEYWORD_NUMBER.find(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { return it }
        NUMBER_ONLY.matchEntire(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { return it }
        return null
    }
}
