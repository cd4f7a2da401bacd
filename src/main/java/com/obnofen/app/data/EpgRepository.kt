/*
 * Loads a playlist's programme guide. It serves a stored copy while that copy is within the TTL,
 * and otherwise fetches from the network, stores the result and filters it. On the network path a
 * primary source is chosen for the playlist, any extra XMLTV URLs are added, everything is merged
 * by channel and start, and gaps can then be filled from the hub. Display-name keys read from
 * XMLTV channel entries travel with the programmes in each result. Both cached and fresh
 * programmes pass through `decorate` before they are returned, and a coverage report is posted to
 * the panel after each hub gap fill.
 */
package com.obnofen.app.data

import android.util.Log

import com.obnofen.app.ObnofenConfig
import com.obnofen.app.data.epg.toSharedEpgChannels
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.app.data.panel.EpgHubClient
import com.obnofen.app.data.protocol.StalkerClient
import com.obnofen.app.data.protocol.XmltvParser
import com.obnofen.app.data.protocol.XtreamClient
import com.obnofen.app.data.settings.EpgParityFilter
import com.obnofen.app.data.settings.options
import com.obnofen.shared.epg.EpgChannelMatchContext
import com.obnofen.shared.epg.epgIdsMatch
import com.obnofen.shared.epg.extendedEpgLookupKeys
import com.obnofen.shared.protocol.ProtocolService
import com.obnofen.shared.protocol.protocolHttp
import com.obnofen.shared.settings.AppParitySettings

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * With a null `localStore` nothing is cached or read back, parity settings take their defaults and
 * the TTL falls back to 30 minutes.
 */
class EpgRepository(
    private val localStore: LocalStore? = null,
    private val xtreamClient: XtreamClient = XtreamClient(),
    private val stalkerClient: StalkerClient = StalkerClient(),
    private val epgHubClient: EpgHubClient = EpgHubClient(),
) {
    /** Overrides the persisted TTL when set. */
    private var overrideTtlMs: Long? = null

    /**
     * The override applies to every later load on this instance, and no shown member sets it back
     * to null.
     */
    fun setEpgTtlMs(ttlMs: Long) {
        overrideTtlMs = ttlMs
    }

    /**
     * Unless `forceRefresh` is set, a fresh cache wins. Any throwable from the network path falls
     * back to the cached guide whatever its age, and the original error is rethrown only when no
     * cache exists. The channel arguments are used only on the network path.
     */
    suspend fun loadPrograms(
        playlist: Playlist,
        channels: List<Channel> = emptyList(),
        channelEpgKeys: List<String> = emptyList(),
        channelNames: Map<String, String> = emptyMap(),
        forceRefresh: Boolean = false,
    ): EpgLoadResult = withContext(Dispatchers.IO) {
        val ttl = resolveTtlMs()
        val now = System.currentTimeMillis()
        if (!forceRefresh) {
            localStore?.getEpgCache(playlist.id)?.let { cached ->
                if (ChannelCache.isFresh(cached.cachedAtMs, ttl, now)) {
                    // The age uses `now` from before the check, so a guide cached at 1,000 and
                    // read at 61,000 reports 60,000 ms.
                    return@withContext cachedResult(playlist, ChannelCache.decodeEpg(cached.jsonPayload), now - cached.cachedAtMs)
                }
            }
        }
        try {
            val loaded = loadProgramsFromNetwork(playlist, channels, channelEpgKeys, channelNames)
            // The stored payload is the merged guide before `decorate`, so parity filtering and
            // the playlist offset run again on every read with the settings current at that time.
            // The save time is a new clock reading taken after the fetch.
            localStore?.saveEpgCache(playlist.id, ChannelCache.encodeEpg(loaded.programs), System.currentTimeMillis())
            EpgLoadResult(
                programs = decorate(playlist, loaded.programs),
                fromCache = false,
                displayNameKeysByXmlId = loaded.displayNameKeysByXmlId,
            )
        } catch (e: Throwable) {
            // Fall back to any cached guide, regardless of age.
            val cached = localStore?.getEpgCache(playlist.id) ?: throw e
            // The age is measured against the `now` captured at the start, not at the moment of
            // failure.
            return@withContext cachedResult(playlist, ChannelCache.decodeEpg(cached.jsonPayload), now - cached.cachedAtMs)
        }
    }

    /** The cache holds only programmes, so the mapping picker's EPG ids come from the programmes' channel ids. */
    private suspend fun cachedResult(playlist: Playlist, programs: List<EpgProgram>, ageMs: Long) = EpgLoadResult(
        decorate(playlist, programs),
        fromCache = true,
        cacheAgeMs = ageMs,
        displayNameKeysByXmlId = programs.map { it.channelId }.distinct()
            .associateWith { emptySet<String>() },
    )

    /**
     * Parity settings are read again on each call, so cached and fresh results are filtered by the
     * same current past-day, description and offset rules.
     */
    private suspend fun decorate(playlist: Playlist, programs: List<EpgProgram>): List<EpgProgram> {
        val parity = localStore?.getParitySettings() ?: AppParitySettings()
        val offsetMinutes = playlist.options.epgOffsetMinutes
        return EpgParityFilter.apply(
            programs = programs,
            pastDays = parity.epgPastDays,
            storeDescriptions = parity.storeEpgDescriptions,
            offsetMinutes = offsetMinutes,
        )
    }

    /**
     * The order of precedence is the in-memory override, then the stored minutes, then 30 minutes,
     * with the minutes converted by `ChannelCache.epgTtlMs`.
     */
    private suspend fun resolveTtlMs(): Long {
        overrideTtlMs?.let { return it }
        val minutes = localStore?.getEpgCacheTtlMinutes() ?: 30
        return ChannelCache.epgTtlMs(minutes)
    }

    private suspend fun loadProgramsFromNetwork(
        playlist: Playlist,
        channels: List<Channel>,
        channelEpgKeys: List<String>,
        channelNames: Map<String, String>,
    ): NetworkEpgLoad {
        val displayNameKeys = mutableMapOf<String, Set<String>>()
        // Keys for the same XML id are combined as a union across sources, so {a:{x}} followed by
        // {a:{y}} gives {a:{x,y}}.
        fun mergeDisplayNameKeys(source: Map<String, Set<String>>) {
            for ((xmlId, keys) in source) {
                displayNameKeys[xmlId] = (displayNameKeys[xmlId].orEmpty() + keys).toSet()
            }
        }

        // A non-blank `epgUrl` takes priority even for Xtream or Stalker playlists. Only the XMLTV
        // branches contribute display-name keys, and Stalker uses `url` when `server` is blank.
        val primary = when {
            playlist.epgUrl.isNotBlank() -> {
                val load = loadXmltv(playlist.epgUrl, channels)
                mergeDisplayNameKeys(load.displayNameKeysByXmlId)
                load.programs
            }
            playlist.type == PlaylistType.XTREAM ->
                xtreamClient.fetchShortEpg(playlist.server, playlist.username, playlist.password)
            playlist.type == PlaylistType.STALKER ->
                stalkerClient.fetchEpg(playlist.server.ifBlank { playlist.url }, playlist.macAddress)
            else -> emptyList()
        }

        // A failing extra URL turns into an empty load, so it never fails the whole load. An error
        // from the primary source, by contrast, reaches the cache fallback in `loadPrograms`.
        val extraLoads = playlist.options.extraEpgUrlList().map { extraUrl ->
            runCatching { loadXmltv(extraUrl, channels) }
                .getOrElse { XmltvLoad(emptyList(), emptyMap()) }
                .also { mergeDisplayNameKeys(it.displayNameKeysByXmlId) }
        }

        // All sources go into one merge call, with the primary list first.
        val merged = EpgParityFilter.mergeByChannelAndStart(listOf(primary) + extraLoads.map { it.programs })
        val filled = applyHubGapFill(merged, channelEpgKeys, channelNames)
        return NetworkEpgLoad(filled, displayNameKeys)
    }

    /**
     * Returns the input unchanged when gap fill is off, when the panel URL or token is blank after
     * trimming, when there are no channel keys, or when no channel needs filling.
     */
    private suspend fun applyHubGapFill(
        programs: List<EpgProgram>,
        channelEpgKeys: List<String>,
        channelNames: Map<String, String>,
    ): List<EpgProgram> {
        val parity = localStore?.getParitySettings() ?: AppParitySettings()
        if (!parity.epgHubGapFill) return programs
        val panelUrl = ObnofenConfig.panelUrl.trim()
        val panelToken = ObnofenConfig.panelToken.trim()
        if (panelUrl.isEmpty() || panelToken.isEmpty() || channelEpgKeys.isEmpty()) return programs

        val nowMs = System.currentTimeMillis()
        // Past days are clamped to 0..14: 3 days gives a start of now − 259,200,000 ms, and 20
        // days is cut to 14.
        val windowStartMs = nowMs - parity.epgPastDays.coerceIn(0, 14) * 86_400_000L
        // Seven days ahead.
        val windowStopMs = nowMs + 604_800_000L
        val gapKeys = EpgParityFilter.channelsNeedingGapFill(
            programs = programs,
            channelKeys = channelEpgKeys,
            windowStartMs = windowStartMs,
            windowStopMs = windowStopMs,
        )
        if (gapKeys.isEmpty()) return programs

        // Only the keys reported as needing a fill are requested, and the hub is queried over the
        // same window used to find the gaps.
        val hubFetch = epgHubClient.fetchGuide(
            panelUrl = panelUrl,
            panelToken = panelToken,
            channelKeys = gapKeys,
            fromMs = windowStartMs,
            toMs = windowStopMs,
            channelNames = channelNames,
        )
        val merged = EpgParityFilter.fillGaps(
            primary = programs,
            hub = hubFetch.programs,
            windowStartMs = windowStartMs,
            windowStopMs = windowStopMs,
        )
        // `added` is the net growth of the list after filling, not a count of hub programmes.
        Log.d(
            "EpgRepository",
            "EPG hub gap-fill: channels=${hubFetch.channelKeyCount}/${channelEpgKeys.size}" +
                " batches=${hubFetch.batchCount} ok=${hubFetch.successfulBatchCount}" +
                " failed=${hubFetch.failedBatchCount} hubPrograms=${hubFetch.programs.size}" +
                " added=${merged.size - programs.size} window=$windowStartMs..$windowStopMs",
        )
        // Coverage is measured on the filled list against every channel key, not only the gap
        // keys. This call blocks on the caller's dispatcher until the POST finishes.
        reportHubCoverage(
            panelUrl = panelUrl,
            panelToken = panelToken,
            playlistId = null,
            channelEpgKeys = channelEpgKeys,
            programs = merged,
            windowStartMs = windowStartMs,
            windowStopMs = windowStopMs,
            hubChannelsRequested = gapKeys.size,
            hubChannelsFilled = hubFetch.programs.map { it.channelId }.distinct().size,
        )
        return merged
    }

    /**
     * A key counts as covered when any programme matches it through `epgIdsMatch` and overlaps the
     * window, meaning it stops after the start and starts before the stop. Ten keys with seven
     * covered give a ratio of 0.7.
     */
    private fun reportHubCoverage(
        panelUrl: String,
        panelToken: String,
        playlistId: String?,
        channelEpgKeys: List<String>,
        programs: List<EpgProgram>,
        windowStartMs: Long,
        windowStopMs: Long,
        hubChannelsRequested: Int,
        hubChannelsFilled: Int,
    ) {
        if (channelEpgKeys.isEmpty()) return
        var covered = 0
        for (key in channelEpgKeys) {
            val hasCoverage = programs.any { program ->
                epgIdsMatch(program.channelId, key) &&
                    program.stopMs > windowStartMs && program.startMs < windowStopMs
            }
            if (hasCoverage) covered++
        }
        val ratio = if (channelEpgKeys.isEmpty()) 0.0 else covered.toDouble() / channelEpgKeys.size.toDouble()
        // The JSON is assembled by hand, with the counts and the ratio inserted as raw numbers.
        val payload = buildString {
            append("""{"totalChannels":${channelEpgKeys.size}""")
            append(""","coveredChannels":$covered""")
            append(""","coverageRatio":$ratio""")
            append(""","hubChannelsRequested":$hubChannelsRequested""")
            append(""","hubChannelsFilled":$hubChannelsFilled""")
            if (playlistId != null) {
                append(""","playlistId":"${playlistId}"""")
            }
            append('}')
        }
        // Any failure while building or sending the report is swallowed. The response is closed
        // unread, and the report never changes the programmes that are returned.
        runCatching {
            // A trailing slash is removed so the path is joined with a single separator. The token
            // is sent both as a URL-encoded query parameter and as a bearer header.
            val base = panelUrl.trim().removeSuffix("/")
            val url = "$base/api/v1/epg/coverage-report?token=${URLEncoder.encode(panelToken, "UTF-8")}"
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Bearer $panelToken")
                .post(payload.toRequestBody("application/json".toMediaType()))
                .build()
            HttpClientFactory.client.newCall(request).execute().close()
        }
    }

    /**
     * A blocking call that reads the whole body into one string, where a missing body becomes an
     * empty string. A non-success status goes to `protocolHttp` before the body is read.
     */
    private fun loadXmltv(url: String, channels: List<Channel> = emptyList()): XmltvLoad {
        val request = Request.Builder().url(url).get().build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) protocolHttp(ProtocolService.EPG, response.code)
            val xml = response.body?.string().orEmpty()
            if (channels.isEmpty()) {
                // With no channels the whole feed is parsed unfiltered and no display-name keys
                // are returned.
                return XmltvLoad(XmltvParser.parse(xml), emptyMap())
            }
            val sharedChannels = channels.toSharedEpgChannels()
            // Display names are parsed from the same XML first so the channel-match context can
            // use them while programmes are filtered by the extended lookup keys.
            val displayNameKeys = XmltvParser.parseChannelDisplayNameKeys(xml)
            val programs = XmltvParser.parse(
                xml = xml,
                channelIds = sharedChannels.extendedEpgLookupKeys(),
                channelMatch = EpgChannelMatchContext(
                    channels = sharedChannels,
                    displayNameKeysByXmlId = displayNameKeys,
                ),
            )
            return XmltvLoad(programs, displayNameKeys)
        }
    }

    companion object {
        private const val TAG = "EpgRepository"
    }

    /**
     * Holds one XMLTV source's result, while `NetworkEpgLoad` below holds the merged, gap-filled
     * result of every source.
     */
    private data class XmltvLoad(
        val programs: List<EpgProgram>,
        val displayNameKeysByXmlId: Map<String, Set<String>>,
    )

    private data class NetworkEpgLoad(
        val programs: List<EpgProgram>,
        val displayNameKeysByXmlId: Map<String, Set<String>>,
    )
}
