/*
 * Proposes EPG ids for channels that have no matching programs loaded, and only when one candidate
 * clearly wins. proposeEpgAutoMappings builds a catalog from the programs and skips channels that
 * channelHasLoadedEpgPrograms already matches. It then takes the top entry from the ranked
 * candidates of suggestEpgMappingsForChannel. countUnmappedEpgChannels applies the same match
 * test.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.EpgProgram

fun channelHasLoadedEpgPrograms(
    channel: Channel,
    programs: List<EpgProgram>,
): Boolean {
    val channelEpgId = channel.epgMatchId()
    return programs.any { program ->
        epgIdsMatch(program.channelId, channelEpgId)
    }
}

fun suggestEpgMappingsForChannel(
    channel: Channel,
    catalog: List<EpgMappingOption>,
    displayNameKeysByXmlId: Map<String, Set<String>> = emptyMap(),
): List<EpgMappingOption> {
    if (catalog.isEmpty()) return emptyList()
    val singleton = listOf(channel)
    // An option qualifies through a shared lookup key or through resolveEpgChannelMatch against a
    // one-channel list; the highest programCount ranks first, with ties ordered by lowercased id.
    return catalog
        .filter { option ->
            epgIdsMatch(option.channelId, channel.epgMatchId()) ||
                resolveEpgChannelMatch(option.channelId, singleton, displayNameKeysByXmlId) != null
        }
        .sortedWith(
            compareByDescending<EpgMappingOption> { it.programCount }
                .thenBy { it.channelId.lowercase() },
        )
}

fun proposeEpgAutoMappings(
    channels: List<Channel>,
    programs: List<EpgProgram>,
    displayNameKeysByXmlId: Map<String, Set<String>> = emptyMap(),
): List<EpgAutoMapProposal> {
    val catalog = buildEpgMappingCatalog(programs)
    return channels.mapNotNull { channel ->
        if (channelHasLoadedEpgPrograms(channel, programs)) return@mapNotNull null
        val suggestions = suggestEpgMappingsForChannel(channel, catalog, displayNameKeysByXmlId)
        val best = suggestions.firstOrNull() ?: return@mapNotNull null
        // A tie for the top spot is ambiguous, so no proposal is made.
        val second = suggestions.getOrNull(1)
        if (second != null && second.programCount == best.programCount) return@mapNotNull null
        EpgAutoMapProposal(
            channelId = channel.id,
            channelName = channel.name,
            suggestedEpgId = best.channelId,
            programCount = best.programCount,
        )
    }
}

fun countUnmappedEpgChannels(
    channels: List<Channel>,
    programs: List<EpgProgram>,
): Int = channels.count { !channelHasLoadedEpgPrograms(it, programs) }
