/*
 * Exposes the shared keyword matcher to app code. Every function delegates to it, and
 * isNotifiableProgram first copies the app EpgProgram into the shared program type.
 */
package com.obnofen.app.data.epg

import com.obnofen.app.data.model.EpgProgram
import com.obnofen.shared.epg.EpgKeywordMatcher as SharedEpgKeywordMatcher
import com.obnofen.shared.model.EpgProgram as SharedEpgProgram

object EpgKeywordMatcher {
    /**
     * 48 hours in milliseconds: 48 × 3,600,000 = 172,800,000.
     */
    const val DEFAULT_LOOKAHEAD_MS = 48 * 3_600_000L

    fun matchesKeyword(keyword: String, title: String, description: String): Boolean =
        SharedEpgKeywordMatcher.matchesKeyword(keyword, title, description)

    fun matchNotificationId(
        keywordId: String,
        playlistId: String,
        channelId: String,
        startMs: Long
    ): String = SharedEpgKeywordMatcher.matchNotificationId(keywordId, playlistId, channelId, startMs)

    /**
     * The lookahead window defaults to 48 hours. How nowMs and lookaheadMs decide the result is
     * left to the shared matcher.
     */
    fun isNotifiableProgram(
        program: EpgProgram,
        nowMs: Long,
        lookaheadMs: Long = DEFAULT_LOOKAHEAD_MS
    ): Boolean = SharedEpgKeywordMatcher.isNotifiableProgram(program.toShared(), nowMs, lookaheadMs)

    private fun EpgProgram.toShared(): SharedEpgProgram = SharedEpgProgram(
        channelId = channelId,
        title = title,
        startMs = startMs,
        stopMs = stopMs,
        description = description,
        category = category,
        iconUrl = iconUrl,
        image = image
    )
}
