/*
 * Normalizes EPG channel ids and expands them into lookup key sets, so ids that differ in case, an
 * @ suffix or a regional ending can still match.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.Channel

private val REGIONAL_TLD_FALLBACKS = listOf(".pl", ".hu", ".us", ".de", ".uk", ".cz", ".sk", ".ro")

fun normalizeEpgChannelId(raw: String?): String {
    if (raw.isNullOrBlank()) return ""
    return raw.substringBefore("@").trim().lowercase()
}

fun Channel.resolvedEpgId(): String = normalizeEpgChannelId(epgId?.takeIf { it.isNotBlank() } ?: id)

/**
 * Unlike resolvedEpgId, this id keeps its original case and any @ suffix.
 */
fun Channel.epgMatchId(): String = epgId?.takeIf { it.isNotBlank() } ?: id

fun epgLookupKeys(raw: String?): Set<String> {
    if (raw.isNullOrBlank()) return emptySet()
    val trimmed = raw.trim()
    val primary = normalizeEpgChannelId(trimmed)
    if (primary.isEmpty()) return emptySet()
    val keys = linkedSetOf(primary, trimmed.lowercase())
    // For "TVP1.pl@SD" the keys are "tvp1.pl" and "tvp1.pl@sd", followed by "tvp1" with each
    // fallback ending, such as "tvp1.hu"; an id without a dot gets no fallbacks.
    val base = primary.substringBeforeLast('.')
    if (base.isNotBlank() && base != primary) {
        REGIONAL_TLD_FALLBACKS.forEach { tld ->
            keys.add("$base$tld")
        }
    }
    return keys
}

fun Channel.epgLookupKeys(): Set<String> = epgLookupKeys(epgId?.takeIf { it.isNotBlank() } ?: id)

fun epgIdsMatch(programChannelId: String, channelEpgId: String): Boolean {
    val programKeys = epgLookupKeys(programChannelId)
    val channelKeys = epgLookupKeys(channelEpgId)
    if (programKeys.isEmpty() || channelKeys.isEmpty()) return false
    // Two ids match when their key sets share any key.
    return programKeys.any { it in channelKeys }
}
