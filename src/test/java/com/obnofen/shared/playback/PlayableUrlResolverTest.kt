/*
 * Checks how the resolver picks a stream URL for a channel from its primary URL and failover
 * alternates. A fake probe succeeds for any URL containing alive and fails with a timeout
 * otherwise, logging each probed URL, so the tests can see which candidates were tried.
 */
package com.obnofen.shared.playback

import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.PlayCandidateSource
import com.obnofen.shared.health.StreamHealthStatus
import com.obnofen.shared.health.StreamProbe
import com.obnofen.shared.health.buildStreamProbeResult
import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.Playlist
import com.obnofen.shared.model.PlaylistType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PlayableUrlResolverTest {
    private val playlist = Playlist("p", "P", PlaylistType.M3U_URL)
    private val channel = Channel("c", "One", "News", "http://dead/one")
    private val config = FailoverConfig(alternates = listOf(ChannelAlternateDto("p", "c", "http://alive/one")))
    /**
     * Records each URL the fake probe sees; JUnit builds a fresh instance per test, so it starts
     * empty.
     */
    private val probed = mutableListOf<String>()
    private val probe = object : StreamProbe {
        override suspend fun probe(url: String) = buildStreamProbeResult(
            success = url.contains("alive"),
            error = if (url.contains("alive")) null else "timeout",
            httpCode = if (url.contains("alive")) 200 else null,
            timeToFirstByteMs = if (url.contains("alive")) 120L else null,
        ).also { probed += url }
    }

    @Test
    fun failoverPlaysTheFirstCandidateWhoseProbeSucceeds() = runBlocking {
        // The dead primary is probed first, then the live alternate.
        val resolved = PlayableUrlResolver(probe).resolveBest(playlist, channel, config, listOf(channel), probeBeforePlay = true)
        assertEquals("http://alive/one", resolved.candidate.url)
        assertEquals(PlayCandidateSource.ALTERNATE, resolved.candidate.source)
        assertEquals(2, resolved.attempts)
        // A successful probe also yields a health entry for the URL chosen.
        assertEquals(StreamHealthStatus.ALIVE, resolved.entry?.status)
        assertEquals("http://alive/one", resolved.entry?.streamUrl)
    }

    @Test
    fun withoutProbingOrWhenAllFailItFallsBack() = runBlocking {
        val resolver = PlayableUrlResolver(probe)
        // probeBeforePlay left at its default: the primary is returned unprobed and no health
        // entry is made.
        val unprobed = resolver.resolveBest(playlist, channel, config, listOf(channel))
        assertEquals("http://dead/one", unprobed.candidate.url)
        assertNull(unprobed.entry)
        assertEquals(emptyList<String>(), probed)

        val allDead = FailoverConfig(alternates = listOf(ChannelAlternateDto("p", "c", "http://dead/two")))
        val fallback = resolver.resolveBest(playlist, channel, allDead, listOf(channel), probeBeforePlay = true)
        // When every probe fails the resolver falls back to the primary URL after two attempts,
        // and the health entry is marked unresponsive.
        assertEquals("http://dead/one", fallback.candidate.url)
        assertEquals(2, fallback.attempts)
        assertEquals(StreamHealthStatus.UNRESPONSIVE, fallback.entry?.status)
    }
}
