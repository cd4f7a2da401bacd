/*
 * Bulk find-and-replace and match counting over one chosen field of a channel list: the name, the
 * group or the stream URL. Both public functions trim the search text and use the same substring
 * test. So countMatches gives the number of channels holding the text that findReplace looks for.
 * An empty or whitespace-only search leaves the list untouched and counts zero.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.Channel

object PlaylistOrganizerTools {

    fun findReplace(
        channels: List<Channel>,
        find: String,
        replace: String,
        target: FindReplaceTarget,
        ignoreCase: Boolean = true,
    ): List<Channel> {
        val needle = find.trim()
        // Only the search text is trimmed. The replacement is inserted exactly as given, spaces
        // included.
        if (needle.isEmpty()) return channels
        return channels.map { channel ->
            when (target) {
                FindReplaceTarget.NAME -> {
                    val next = replaceIn(channel.name, needle, replace, ignoreCase)
                    // A channel whose field does not change keeps its original instance, so a copy
                    // is made only when the text really changed.
                    if (next == channel.name) channel else channel.copy(name = next)
                }
                FindReplaceTarget.GROUP -> {
                    val next = replaceIn(channel.group, needle, replace, ignoreCase)
                    if (next == channel.group) channel else channel.copy(group = next)
                }
                FindReplaceTarget.STREAM_URL -> {
                    val next = replaceIn(channel.streamUrl, needle, replace, ignoreCase)
                    if (next == channel.streamUrl) channel else channel.copy(streamUrl = next)
                }
            }
        }
    }

    fun countMatches(
        channels: List<Channel>,
        find: String,
        target: FindReplaceTarget,
        ignoreCase: Boolean = true,
    ): Int {
        val needle = find.trim()
        if (needle.isEmpty()) return 0
        // This counts channels, not occurrences. Names "News HD", "HD HD" and "Sport" with find
        // "hd" give 2.
        return channels.count { channel ->
            val haystack = when (target) {
                FindReplaceTarget.NAME -> channel.name
                FindReplaceTarget.GROUP -> channel.group
                FindReplaceTarget.STREAM_URL -> channel.streamUrl
            }
            contains(haystack, needle, ignoreCase)
        }
    }

    private fun replaceIn(
        text: String,
        find: String,
        replace: String,
        ignoreCase: Boolean,
    ): String {
        if (!contains(text, find, ignoreCase)) return text
        return if (ignoreCase) {
            // Escaping the pattern and the replacement keeps characters such as '.', '$' or '\'
            // literal. Find "hd" with replace "FHD" turns "News Hd" into "News FHD".
            Regex(Regex.escape(find), RegexOption.IGNORE_CASE).replace(text, Regex.escapeReplacement(replace))
        } else {
            text.replace(find, replace)
        }
    }

    private fun contains(
        haystack: String,
        needle: String,
        ignoreCase: Boolean,
    ): Boolean = haystack.contains(needle, ignoreCase = ignoreCase)
}
