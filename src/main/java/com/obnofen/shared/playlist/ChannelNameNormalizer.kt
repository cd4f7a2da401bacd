/*
 * Cleans playlist channel and category names. parse strips bracket and parenthesis tags and takes
 * a quality label from the last parenthesized quality token. apply writes that result into a
 * copied Channel. applyGroups runs apply over each group's channels and normalizes group names
 * through CategoryNameNormalizer.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.ChannelGroup

object ChannelNameNormalizer {
    /**
     * Bracket tags such as "[UK]" are dropped without yielding a label.
     */
    private val bracketTag = Regex("""\s*\[[^\]]+]\s*""")
    private val parentheticalTag = Regex("""\s*\(([^)]+)\)\s*""")
    /**
     * The whole token must match, e.g. "720p", "1080i" or "4K".
     */
    private val qualityToken = Regex("""^(?:\d{3,4}[pi]?|4k|8k|hd|sd|fhd|uhd)$""", RegexOption.IGNORE_CASE)

    // Strips bracketed and parenthesized tags from the name; the last parenthesized quality token becomes the label.
    fun parse(rawName: String): ParsedChannelName {
        val trimmed = rawName.trim()
        if (trimmed.isEmpty()) {
            // A blank name is returned as given, whitespace included.
            return ParsedChannelName(rawName, null)
        }

        var working = trimmed.replace(bracketTag, " ").trim()
        val parentheticalMatches = parentheticalTag.findAll(working).toList()
        val qualityCandidates = parentheticalMatches
            .mapNotNull { it.groupValues.getOrNull(1)?.trim() }
            .filter { isQualityToken(it) }

        val qualityLabel = qualityCandidates.lastOrNull()?.let { normalizeQualityLabel(it) }
        for (match in parentheticalMatches) {
            // Replacing by matched text removes every identical occurrence at once.
            working = working.replace(match.value, " ")
        }

        working = working.replace(Regex("""\s+"""), " ").trim()
        // Example: "News (720p)" becomes "News" with label "720p".
        working = working.trim('-', '|', ':', ' ')

        // If only tags remain, the trimmed original is kept, e.g. "(HD)" stays "(HD)" with label
        // "HD".
        val listName = working.ifBlank { trimmed }
        return ParsedChannelName(listName = listName, qualityLabel = qualityLabel)
    }

    private fun isQualityToken(value: String): Boolean {
        return qualityToken.matches(value.trim())
    }

    fun apply(channel: Channel): Channel {
        val parsed = parse(channel.name)
        return channel.copy(
            name = parsed.listName,
            group = CategoryNameNormalizer.normalize(channel.group),
            qualityLabel = parsed.qualityLabel ?: channel.qualityLabel
        )
    }

    fun applyGroups(groups: List<ChannelGroup>): List<ChannelGroup> {
        return groups.map { group ->
            group.copy(
                name = CategoryNameNormalizer.normalize(group.name),
                channels = group.channels.map { apply(it) }
            )
        }
    }

    fun previewCategoryName(raw: String): String {
        return CategoryNameNormalizer.normalize(raw)
    }

    fun previewName(channel: Channel): String {
        return channel.name
    }

    private fun normalizeQualityLabel(raw: String): String {
        // Named tokens are uppercased, and resolutions are lowercased, so "1080P" becomes "1080p".
        return when (raw.lowercase()) {
            "hd" -> "HD"
            "sd" -> "SD"
            "fhd" -> "FHD"
            "uhd" -> "UHD"
            "4k" -> "4K"
            "8k" -> "8K"
            else -> raw.lowercase()
        }
    }
}
