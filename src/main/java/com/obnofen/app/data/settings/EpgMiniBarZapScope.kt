/*
 * Maps a stored zap-scope text to its enum, trimming it and ignoring case. Null or unknown text
 * falls back to GROUP.
 */
package com.obnofen.app.data.settings

enum class EpgMiniBarZapScope(val storedValue: String) {
    GROUP("group"),
    FAVORITES("favorites"),
    RECENT("recent"),
    ;

    companion object {
        fun fromStoredValue(raw: String?): EpgMiniBarZapScope =
            entries.firstOrNull { it.storedValue == raw?.trim()?.lowercase() } ?: GROUP
    }
}
