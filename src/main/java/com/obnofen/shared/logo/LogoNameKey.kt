/*
 * Reduces raw channel names and IDs to lowercase keys used to match logos.
 */
package com.obnofen.shared.logo

private val NAME_PREFIX_REGEX = Regex("", RegexOption.IGNORE_CASE)
private val JUNK_TOKEN_REGEX = Regex("", RegexOption.IGNORE_CASE)

fun channelLogoNameKey(rawName: String): String =
    rawName
        .replace(NAME_PREFIX_REGEX, "")
        .replace(JUNK_TOKEN_REGEX, " ")
        .lowercase()
        .replace(Regex(""), "")

/**
 * Keeps only the part before "@", then trims and lowercases: " Tvone.fr@SD " gives "tvone.fr".
 */
fun channelLogoIdKey(rawId: String): String =
    rawId.substringBefore("@").trim().lowercase()
