/*
 * Checks automatic EPG mapping proposals: a channel counts as unmapped when its EPG id has no
 * programmes, and it is offered the XMLTV id whose display-name alias key matches its name.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.EpgProgram
import org.junit.Assert.assertEquals
import org.junit.Test

class EpgAutoMapperTest {
    /**
     * Builds count one-second programmes for an EPG id.
     */
    private fun programs(epgId: String, count: Int) = (0 until count).map { EpgProgram(epgId, "Show $it", it * 1000L, it * 1000L + 1000) }

    @Test
    fun unmappedChannelsAreProposedTheXmltvIdWhoseDisplayNameMatches() {
        val mapped = Channel("1", "Polsat", "TV", "u1", epgId = "polsat.pl")
        val byName = Channel("2", "TVP 1 HD", "TV", "u2", epgId = "tvp-one")
        val nothing = Channel("3", "Local", "TV", "u3")
        val progs = programs("polsat.pl", 2) + programs("TVP1.pl", 3)
        val names = mapOf("TVP1.pl" to setOfNotNull(epgNameAliasKey("TVP 1 HD")))

        val proposals = proposeEpgAutoMappings(listOf(mapped, byName, nothing), progs, names)

        // Only channel 2 gets a proposal, carrying the 3 programmes TVP1.pl has; Local has no name
        // match.
        assertEquals(listOf(EpgAutoMapProposal("2", "TVP 1 HD", "TVP1.pl", 3)), proposals)
        assertEquals(2, countUnmappedEpgChannels(listOf(mapped, byName, nothing), progs))
    }

    @Test
    fun aTieBetweenTwoCandidatesProposesNothing() {
        val channel = Channel("2", "Sport", "TV", "u2", epgId = "none")
        val key = setOfNotNull(epgNameAliasKey("Sport"))
        val progs = programs("sport.a", 2) + programs("sport.b", 2)
        // Both ids share the alias key and have two programmes each, so there is no single best
        // candidate.
        assertEquals(emptyList<EpgAutoMapProposal>(), proposeEpgAutoMappings(listOf(channel), progs, mapOf("sport.a" to key, "sport.b" to key)))
    }
}
