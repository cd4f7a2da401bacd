/*
 * Runs UnifiedSearchEngine.search over one shared input of channels, EPG programmes, VOD and
 * series, with nowMs fixed at 1 000. The expected results show that matching ignores case, reaches
 * description text, and returns results grouped in the order live channel, programme, VOD, series.
 */
package com.obnofen.shared.search

import com.obnofen.shared.model.EpgProgram
import org.junit.Assert.assertEquals
import org.junit.Test

class UnifiedSearchEngineTest {
    private val news = UnifiedSearchChannelSource("c1", "World News", "News", epgId = "news.uk")
    /**
     * Old News ended at 500, before nowMs, so only Evening News (2 000 to 3 000) is expected among
     * the programmes.
     */
    private val input = UnifiedSearchInput(
        query = "news",
        channels = listOf(UnifiedSearchChannelSource("c0", "Cartoons", "Kids"), news),
        epgPrograms = listOf(
            EpgProgram("news.uk", "Evening News", 2_000, 3_000),
            EpgProgram("news.uk", "Old News", 100, 500),
        ),
        channelByEpgId = mapOf("news.uk" to news),
        vodItems = listOf(UnifiedSearchVodSource("v1", "The Newsroom", "drama")),
        seriesItems = listOf(UnifiedSearchSeriesSource("s1", "Cooking", "bad news for chefs")),
        nowMs = 1_000,
    )

    @Test
    fun oneQueryFindsChannelsProgrammesVodAndSeries() {
        val results = UnifiedSearchEngine.search(input)
        assertEquals(
            listOf(
                UnifiedSearchResultKind.LIVE_CHANNEL to "World News",
                UnifiedSearchResultKind.EPG_PROGRAM to "Evening News",
                UnifiedSearchResultKind.VOD to "The Newsroom",
                UnifiedSearchResultKind.SERIES to "Cooking",
            ),
            results.map { it.kind to it.title },
        )
        // The programme result finds its channel through channelByEpgId (news.uk to c1) and keeps
        // its start time.
        val programme = results[1]
        assertEquals("c1", programme.channelId)
        assertEquals(2_000L, programme.programStartMs)
        assertEquals("v1", results[2].contentId)
    }

    @Test
    fun scopeAndBlankQueryNarrowTheResults() {
        assertEquals(listOf("Evening News"), UnifiedSearchEngine.search(input.copy(scope = UnifiedSearchScope.EPG)).map { it.title })
        // A whitespace-only query gives an empty list instead of matching everything.
        assertEquals(emptyList<UnifiedSearchResult>(), UnifiedSearchEngine.search(input.copy(query = "  ")))
    }
}
