/*
 * Builds M3U playlist text. formatEntry renders one #EXTINF line followed by its URL line.
 * appendEntry adds such an entry to existing text. exportChannels writes a whole playlist from
 * PlaylistStudioChannel values.
 */
package com.obnofen.shared.playlist

object PlaylistStudio {

    const val DEFAULT_GROUP = "Custom"

    fun formatEntry(
        name: String,
        group: String,
        streamUrl: String,
        logoUrl: String? = null,
    ): String {
        val attrs = mutableListOf<String>()
        // A blank group falls back to "Custom", so every entry carries a group-title.
        attrs.add("group-title=\"${escapeAttr(group.ifBlank { DEFAULT_GROUP })}\"")
        if (!logoUrl.isNullOrBlank()) {
            attrs.add("tvg-logo=\"${escapeAttr(logoUrl)}\"")
        }
        // Duration is fixed at -1. The name is trimmed, and a space sits before the comma.
        return "#EXTINF:-1 ${attrs.joinToString(" ")} ," +
            "${name.trim()}\n" +
            streamUrl.trim()
    }

    fun appendEntry(
        m3uText: String,
        name: String,
        group: String,
        streamUrl: String,
        logoUrl: String? = null,
    ): String {
        val entry = formatEntry(name, group, streamUrl, logoUrl)
        val trimmed = m3uText.trim()
        // Empty or blank input starts a new playlist with the #EXTM3U header. Otherwise
        // surrounding whitespace is dropped before appending.
        return if (trimmed.isEmpty()) {
            "#EXTM3U\n$entry"
        } else {
            "$trimmed\n$entry"
        }
    }

    fun exportChannels(channels: List<PlaylistStudioChannel>): String {
        val builder = StringBuilder()
        builder.appendLine("#EXTM3U")
        channels.forEach { channel ->
            val url = channel.streamUrl.trim()
            // Channels whose trimmed URL is empty are skipped.
            if (url.isEmpty()) return@forEach
            builder.appendLine(
                formatEntry(
                    name = channel.name,
                    group = channel.group,
                    streamUrl = url,
                    logoUrl = channel.logoUrl,
                ),
            )
        }
        // The result ends with exactly one newline. With no usable channels it is "#EXTM3U\n".
        return builder.toString().trimEnd() + "\n"
    }

    /**
     * Only double quotes are escaped, each with a backslash.
     */
    private fun escapeAttr(value: String): String =
        value.replace("\"", "\\\"")
}
