package com.obnofen.shared.art

import com.obnofen.shared.logo.channelLogoNameKey

// Trailing separator followed by a short token, optionally with an episode marker.
private val EPISODE_TAIL_REGEX = Regex(
    """\s*(?:·|\||\s-)\s*[a-z0-9]+(?:\s+odc\.?.*)?$""",
    RegexOption.IGNORE_CASE,
)

// Episode or season markers and everything after them.
private val EPISODE_REGEX = Regex(
    """\b(?:odc\.?|s\d+e\d+|sezon\s+\d+).*$""",
    RegexOption.IGNORE_CASE,
)

private val YEAR_REGEX = Regex("""\(\d{4}\)""")

fun programTitleKey(rawTitle: String): String {
    // Everything after the first "·" is dropped before the regexes run.
    var title = rawTitle.trim()
        .substringBefore("·")
        .trim()
    // For example, "Title - 12" becomes "Title".
    title = title.replace(EPISODE_TAIL_REGEX, "")
    title = title.replace(EPISODE_REGEX, "")
    // A year like "(2019)" is removed wherever it appears.
    title = title.replace(YEAR_REGEX, "")
    return channelLogoNameKey(title)
}
