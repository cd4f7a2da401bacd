/*
 * Lists channels with no loaded EPG programs, each with the first mapping suggestion from a
 * catalog built from all programs, sorted case-insensitively by name. It also counts backed-up
 * overrides that set an EPG id.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.EpgProgram
import com.obnofen.shared.panel.UserPrefsSync

fun buildEpgUnmappedReport(
    channels: List<Channel>,
    programs: List<EpgProgram>,
    displayNameKeysByXmlId: Map<String, Set<String>> = emptyMap(),
): List<EpgUnmappedChannelEntry> {
    // The catalog is built once and reused for every channel's suggestion lookup.
    val catalog = buildEpgMappingCatalog(programs)
    return channels
        .filter { !channelHasLoadedEpgPrograms(it, programs) }
        .map { channel ->
            val suggestion = suggestEpgMappingsForChannel(
                channel = channel,
                catalog = catalog,
                displayNameKeysByXmlId = displayNameKeysByXmlId,
            ).firstOrNull()
            EpgUnmappedChannelEntry(
                channelId = channel.id,
                channelName = channel.name,
                currentEpgId = channel.epgMatchId(),
                suggestedEpgId = suggestion?.channelId,
                suggestedProgramCount = suggestion?.programCount ?: 0,
            )
        }
        .sortedBy { it.channelName.lowercase() }
}

/**
 * Null, empty and blank epgId values are skipped, so overrides with null, " " and "abc" count as
 * 1.
 */
fun countChannelEpgOverridesInBackup(
    channelOverrides: List<UserPrefsSync.ChannelOverrideDto>,
): Int = channelOverrides.count { !it.epgId.isNullOrBlank() }
