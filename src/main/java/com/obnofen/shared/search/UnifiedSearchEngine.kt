/*
 * Searches one query across live channels, EPG programmes, VOD items, series and recordings, and
 * returns one flat list of results. UnifiedSearchEngine.search reads everything from a single
 * UnifiedSearchInput. Each scope that is enabled filters by case-insensitive substring, sorts,
 * caps its own hits and appends them to a shared output list in a fixed order: live, EPG, VOD,
 * series, then recordings. EPG matching goes through EpgTimeline.searchPrograms and is then joined
 * back to channel sources by EPG id.
 */
package com.obnofen.shared.search

import com.obnofen.shared.epg.EpgTimeline
import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.EpgProgram

object UnifiedSearchEngine {
    fun search(input: UnifiedSearchInput): List<UnifiedSearchResult> {
        val query = input.query.trim()
        // The query is trimmed first, so a query of only spaces returns no results, and every
        // later match sees a non-empty query.
        if (query.isBlank()) return emptyList()

        // A zero or negative clock value is clamped to 0, which anchors the EPG time window at the
        // epoch.
        val nowMs = if (input.nowMs > 0L) input.nowMs else 0L
        val epgEndLimitMs = nowMs + input.epgHorizonMs
        val out = mutableListOf<UnifiedSearchResult>()

        // The ALL scope runs every block. A single scope runs only its own block, so the order of
        // the output follows the order of these blocks.
        if (input.scope == UnifiedSearchScope.ALL || input.scope == UnifiedSearchScope.LIVE) {
            val liveMatches = input.channels
                .filter { matches(it.name, query) || matches(it.group, query) }
                .let { candidates ->
                    if (input.favoritesFirst) {
                        // Descending order on a Boolean puts favourite channels (true) before the
                        // others. Ties then sort by lower-cased name, so "abc" and "ABC" rank as
                        // equal.
                        candidates.sortedWith(
                            compareByDescending<UnifiedSearchChannelSource> { input.favoriteChannelIds.contains(it.id) }
                                .thenBy { it.name.lowercase() }
                        )
                    } else {
                        candidates.sortedBy { it.name.lowercase() }
                    }
                }
                .take(input.limitPerScope)
            out += liveMatches.map {
                UnifiedSearchResult(
                    kind = UnifiedSearchResultKind.LIVE_CHANNEL,
                    scope = UnifiedSearchScope.LIVE,
                    title = it.name,
                    subtitle = it.group,
                    channelId = it.id
                )
            }
        }

        if (input.scope == UnifiedSearchScope.ALL || input.scope == UnifiedSearchScope.EPG) {
            // Keeps programmes that overlap the window from now up to, but not including, now plus
            // the horizon. For example, with now = 1000 and horizon = 500, a programme running
            // 900–1100 is kept, while one running 1500–1600 is dropped because its start is not
            // below 1500.
            val scopedPrograms = input.epgPrograms.filter { it.stopMs > nowMs && it.startMs < epgEndLimitMs }
            // Builds Channel objects with empty stream and logo URLs. Only the id, name, group and
            // EPG id are filled in for the search call.
            val epgChannels = input.channelByEpgId.values.map { source ->
                Channel(
                    id = source.id,
                    name = source.name,
                    group = source.group,
                    streamUrl = "",
                    logoUrl = "",
                    epgId = source.epgId
                )
            }
            // Asks for three times the per-scope limit. Later steps drop programmes and re-sort
            // the rest, so the extra results leave room for the final cap.
            val epgMatches = EpgTimeline.searchPrograms(
                programs = scopedPrograms,
                query = query,
                channels = epgChannels,
                limit = input.limitPerScope * 3
            ).mapNotNull { (program, _) ->
                val source = input.channelByEpgId[program.channelId] ?: return@mapNotNull null
                // Programmes whose channelId has no entry in channelByEpgId were dropped just
                // above, so every pair kept here has a channel source.
                program to source
            }.let { candidates ->
                if (input.favoritesFirst) {
                    candidates.sortedWith(
                        compareByDescending<Pair<EpgProgram, UnifiedSearchChannelSource>> {
                            // Favourites come first. Within each group, programmes are ordered by
                            // start time, earliest first.
                            input.favoriteChannelIds.contains(it.second.id)
                        }.thenBy { it.first.startMs }
                    )
                } else {
                    candidates.sortedBy { it.first.startMs }
                }
            }.take(input.limitPerScope)

            out += epgMatches.map { (program, channel) ->
                UnifiedSearchResult(
                    kind = UnifiedSearchResultKind.EPG_PROGRAM,
                    scope = UnifiedSearchScope.EPG,
                    title = program.title.ifBlank { "-" },
                    subtitle = channel.name,
                    channelId = channel.id,
                    programStartMs = program.startMs,
                    programStopMs = program.stopMs
                )
            }
        }

        if (input.scope == UnifiedSearchScope.ALL || input.scope == UnifiedSearchScope.VOD) {
            // Matches on the name or the plot. The subtitle below keeps only the first 120
            // characters of the plot.
            val vodMatches = input.vodItems
                .filter { matches(it.name, query) || matches(it.plot, query) }
                .sortedBy { it.name.lowercase() }
                .take(input.limitPerScope)

            out += vodMatches.map {
                UnifiedSearchResult(
                    kind = UnifiedSearchResultKind.VOD,
                    scope = UnifiedSearchScope.VOD,
                    title = it.name,
                    subtitle = it.plot.take(120),
                    contentId = it.id
                )
            }
        }

        if (input.scope == UnifiedSearchScope.ALL || input.scope == UnifiedSearchScope.SERIES) {
            val seriesMatches = input.seriesItems
                .filter { matches(it.name, query) || matches(it.plot, query) }
                .sortedBy { it.name.lowercase() }
                .take(input.limitPerScope)

            out += seriesMatches.map {
                UnifiedSearchResult(
                    kind = UnifiedSearchResultKind.SERIES,
                    scope = UnifiedSearchScope.SERIES,
                    title = it.name,
                    subtitle = it.plot.take(120),
                    contentId = it.id
                )
            }
        }

        if (input.scope == UnifiedSearchScope.ALL || input.scope == UnifiedSearchScope.RECORDINGS) {
            // Recordings are sorted by lower-cased title in reverse alphabetical order. A blank
            // title falls back to the channel name for display.
            val recordingMatches = input.recordings
                .filter { matches(it.title, query) || matches(it.channelName, query) }
                .sortedByDescending { it.title.lowercase() }
                .take(input.limitPerScope)

            out += recordingMatches.map {
                UnifiedSearchResult(
                    kind = UnifiedSearchResultKind.RECORDING,
                    scope = UnifiedSearchScope.RECORDINGS,
                    title = it.title.ifBlank { it.channelName },
                    subtitle = it.channelName,
                    contentId = it.id
                )
            }
        }

        return out
    }

    /**
     * The check is a case-insensitive substring test. An empty value never matches, because the
     * query is never empty at this point.
     */
    private fun matches(value: String, query: String): Boolean = value.contains(query, ignoreCase = true)
}
