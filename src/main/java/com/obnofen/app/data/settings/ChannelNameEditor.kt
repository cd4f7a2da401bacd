/*
 * Cleans a channel name for display by removing configured prefixes and suffixes, then can split
 * it into two lines. Both functions are pure and independent of each other.
 */
package com.obnofen.app.data.settings

/** 频道名显示：prefix/suffix 表 + 双行分割。 */
object ChannelNameEditor {
    fun displayName(
        raw: String,
        prefixes: List<String>,
        suffixes: List<String>,
        enabled: Boolean,
    ): String {
        if (!enabled) return raw
        var name = raw.trim()
        // Blank entries are dropped and longer ones are tried first. With "CN" and "CN-", the name
        // "cn-News" loses "cn-" and becomes "News", and each later, shorter entry is still tested
        // against the shortened name.
        for (p in prefixes.mapNotNull { it.trim().takeIf { s -> s.isNotEmpty() } }.sortedByDescending { it.length }) {
            if (name.startsWith(p, ignoreCase = true)) {
                name = name.removePrefix(name.take(p.length)).trimStart(*charArrayOf())
            }
        }
        for (s in suffixes.mapNotNull { it.trim().takeIf { s -> s.isNotEmpty() } }.sortedByDescending { it.length }) {
            if (name.endsWith(s, ignoreCase = true)) {
                name = name.dropLast(s.length).trimEnd(*charArrayOf())
            }
        }
        // If stripping leaves nothing, the untrimmed raw name is returned.
        return name.ifBlank { raw }
    }

    fun twoLineName(name: String, twoLine: Boolean): Pair<String, String?> {
        if (!twoLine) return name to null
        val parts = Regex("").split(name, limit = 2)
        if (parts.size < 2 || parts[0].isEmpty()) {
            val space = name.split(" ", limit = 2)
            if (space.size == 2) return space[0] to space[1]
            return name to null
        }
        return parts[0] to parts[1]
    }
}
