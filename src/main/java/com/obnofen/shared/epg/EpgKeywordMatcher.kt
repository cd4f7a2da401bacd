/*
 * Matches keywords case-insensitively against program title or description, builds one key per
 * keyword, playlist, channel and start, and keeps programs airing now or starting within the
 * lookahead.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.EpgProgram

internal object EpgKeywordMatcher {
    const val DEFAULT_LOOKAHEAD_MS: Long = 48L * 60 * 60 * 1000

    fun matchesKeyword(keyword: String, title: String, description: String): Boolean {
        val needle = keyword.trim().lowercase()
        // A blank keyword matches nothing rather than every program.
        if (needle.isEmpty()) return false
        return title.lowercase().contains(needle) || description.lowercase().contains(needle)
    }

    fun matchNotificationId(
        keywordId: String,
        playlistId: String,
        channelId: String,
        startMs: Long,
    ): String =
        "$keywordId|$playlistId|$channelId|$startMs"

    fun isNotifiableProgram(
        program: EpgProgram,
        nowMs: Long,
        lookaheadMs: Long = DEFAULT_LOOKAHEAD_MS,
    ): Boolean {
        if (program.stopMs <= nowMs) return false
        // Started but not yet ended counts as notifiable whatever the lookahead.
        if (program.startMs <= nowMs) return true
        return program.startMs - nowMs <= lookaheadMs
    }
}
