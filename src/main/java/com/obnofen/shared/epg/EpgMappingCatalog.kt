/*
 * Builds a ranked list of EPG channel ids from loaded programs and narrows it by a search text,
 * matching ids case-insensitively.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.EpgProgram

/**
 * Ids are trimmed and blank ones dropped before counting; ties in count sort case-insensitively,
 * so "bbc" and "ABC" with 3 programs each give ABC first.
 */
fun buildEpgMappingCatalog(programs: List<EpgProgram>): List<EpgMappingOption> =
    programs
        .asSequence()
        .map { it.channelId.trim() }
        .filter { it.isNotEmpty() }
        .groupingBy { it }
        .eachCount()
        .map { (channelId, count) ->
            EpgMappingOption(channelId = channelId, programCount = count)
        }
        .sortedWith(
            compareByDescending<EpgMappingOption> { it.programCount }
                .thenBy { it.channelId.lowercase() },
        )

fun filterEpgMappingCatalog(
    options: List<EpgMappingOption>,
    query: String,
): List<EpgMappingOption> {
    val needle = query.trim().lowercase()
    // A blank or whitespace-only query returns the given list unchanged.
    if (needle.isEmpty()) return options
    return options.filter { it.channelId.lowercase().contains(needle) }
}
