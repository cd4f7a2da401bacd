/*
 * Decides whether an XMLTV channel id belongs to a set of channels. It tries EPG ids first and
 * falls back to a normalized name alias prefixed with "name:". Display-name keys for each XML id
 * are looked up both as given and lowercased. shouldIncludeXmltvProgramme applies the filters in
 * this order: keep everything when there is no filter, then a direct key hit in channelIds, then
 * full channel matching.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.logo.channelLogoNameKey
import com.obnofen.shared.model.Channel

/** Prefijo de las claves de alias por nombre de canal. */
const val EPG_NAME_ALIAS_PREFIX = "name:"

fun epgNameAliasKey(rawName: String): String? {
    val core = channelLogoNameKey(rawName)
    // An empty normalized name gives null, so a nameless channel never produces a bare prefix
    // alias.
    if (core.isEmpty()) return null
    return "$EPG_NAME_ALIAS_PREFIX$core"
}

fun List<Channel>.extendedEpgLookupKeys(): Set<String> =
    flatMap { ch -> buildList {
        addAll(ch.epgLookupKeys())
        epgNameAliasKey(ch.name)?.let { add(it) }
    } }.toSet()

fun xmlChannelDisplayNameKeys(
    xmlChannelId: String,
    displayNameKeysByXmlId: Map<String, Set<String>>,
): Set<String> {
    if (xmlChannelId.isBlank()) return emptySet()
    return buildSet {
        displayNameKeysByXmlId[xmlChannelId]?.let { addAll(it) }
        // The lowercased lookup also finds keys stored under a lowercased id, and both result sets
        // are merged.
        displayNameKeysByXmlId[xmlChannelId.lowercase()]?.let { addAll(it) }
    }
}

/**
 * Empareja id XMLTV con un [Channel]: id EPG si existe, si no por nombre (`<display-name>`).
 */
fun resolveEpgChannelMatch(
    xmlChannelId: String,
    channels: List<Channel>,
    displayNameKeysByXmlId: Map<String, Set<String>>,
): String? {
    if (xmlChannelId.isBlank() || channels.isEmpty()) return null
    // An id match wins over a name match, and the first matching channel in list order is
    // returned.
    channels.firstOrNull { ch -> epgIdsMatch(xmlChannelId, ch.epgMatchId()) }
        ?.let { return it.epgMatchId() }
    val xmlNames = xmlChannelDisplayNameKeys(xmlChannelId, displayNameKeysByXmlId)
    if (xmlNames.isEmpty()) return null
    // A channel whose name alias is null never matches here.
    return channels.firstOrNull { ch ->
        epgNameAliasKey(ch.name)?.let { it in xmlNames } == true
    }?.epgMatchId()
}

fun shouldIncludeXmltvProgramme(
    xmlChannelId: String,
    channelIds: Set<String>?,
    channelMatch: EpgChannelMatchContext?,
): Boolean {
    if (channelIds == null && channelMatch == null) return true
    if (channelIds != null && epgLookupKeys(xmlChannelId).any { it in channelIds }) return true
    // The channel context is consulted only when the direct key lookup found nothing.
    if (channelMatch != null) {
        return resolveEpgChannelMatch(
            xmlChannelId,
            channelMatch.channels,
            channelMatch.displayNameKeysByXmlId,
        ) != null
    }
    return false
}
