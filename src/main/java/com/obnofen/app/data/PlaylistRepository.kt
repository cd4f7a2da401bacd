/*
 * Loads a playlist's live channel groups from one of three source kinds (an M3U address, an Xtream
 * account or a Stalker portal) and keeps them in a 15-minute cache in the local store. It also
 * turns Stalker commands into playable live, radio, VOD, download, catch-up and timeshift URLs.
 * Every public method moves its work onto Dispatchers.IO, so callers may use any coroutine
 * context. Each Stalker call takes the portal address from server, or from url when server is
 * blank. With no localStore, caching and hidden Xtream categories are skipped.
 */
package com.obnofen.app.data

import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.m3u.PlaylistUriReader
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.app.data.protocol.M3uParser
import com.obnofen.app.data.protocol.StalkerClient
import com.obnofen.app.data.protocol.XtreamClient
import com.obnofen.app.data.settings.options
import com.obnofen.shared.protocol.ProtocolService
import com.obnofen.shared.protocol.StalkerErrorKind
import com.obnofen.shared.protocol.protocolHttp
import com.obnofen.shared.protocol.protocolLocalPlaylistFile
import com.obnofen.shared.protocol.protocolStalker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * localUriReader, when given, reads local playlist URIs in place of the default
 * protocolLocalPlaylistFile reader.
 */
class PlaylistRepository(
    private val localStore: LocalStore? = null,
    private val xtreamClient: XtreamClient = XtreamClient(),
    private val stalkerClient: StalkerClient = StalkerClient(),
    private val localUriReader: ((String) -> String)? = null,
) {

    /**
     * forceRefresh only skips the cache read. A fresh network result is saved in either case, so a
     * forced refresh also resets the cache age.
     */
    suspend fun loadChannelGroups(playlist: Playlist, forceRefresh: Boolean = false): ChannelGroupsLoad = withContext(Dispatchers.IO) {
        if (!forceRefresh) {
            val cached = localStore?.getChannelCache(playlist.id)
            // Cached channel lists stay valid for 15 minutes.
            if (cached != null && ChannelCache.isFresh(cached.cachedAtMs, 900_000L)) {
                return@withContext ChannelCache.decodeChannelLoad(cached.jsonPayload)
            }
        }
        // If the network load throws, nothing is saved and any older cache entry stays as it was.
        val load = loadChannelGroupsFromNetwork(playlist)
        localStore?.saveChannelCache(
            playlistId = playlist.id,
            jsonPayload = ChannelCache.encodeChannelLoad(load),
            cachedAtMs = System.currentTimeMillis(),
        )
        load
    }

    private suspend fun loadChannelGroupsFromNetwork(playlist: Playlist): ChannelGroupsLoad {
        return when (playlist.type) {
            PlaylistType.M3U_URL -> {
                // The playlist URL is fetched with the user agent from its options, then passed to
                // the parser as the source address.
                val content = httpGet(playlist.url, playlist.options.userAgent)
                val result = M3uParser.parse(content, playlist.url)
                ChannelGroupsLoad(groups = result.groups, epgUrl = result.epgUrl)
            }
            PlaylistType.XTREAM ->
                ChannelGroupsLoad(
                    groups = xtreamClient.fetchLiveChannels(
                        server = playlist.server,
                        username = playlist.username,
                        password = playlist.password,
                        hiddenCategoryIds = localStore?.getHiddenBouquetIdsForPlaylist(playlist.id).orEmpty(),
                        outputFormat = playlist.options.outputFormat,
                    ),
                )
            PlaylistType.STALKER ->
                ChannelGroupsLoad(
                    groups = stalkerClient.fetchLiveChannels(
                        portalUrl = playlist.server.ifBlank { playlist.url },
                        macAddress = playlist.macAddress,
                    ),
                )
        }
    }

    suspend fun discoverM3uEpgUrl(url: String): String? = withContext(Dispatchers.IO) {
        // The request carries no custom user agent, and the result is neither cached nor stored.
        val content = httpGet(url)
        M3uParser.parse(content, url).epgUrl
    }

    suspend fun loadRadioChannels(playlist: Playlist): List<Channel> = withContext(Dispatchers.IO) {
        // Only Stalker portals have radio lists. Other types get an empty list without any
        // request.
        if (playlist.type != PlaylistType.STALKER) return@withContext emptyList()
        stalkerClient.fetchRadioChannels(
            portalUrl = playlist.server.ifBlank { playlist.url },
            macAddress = playlist.macAddress,
        )
    }

    suspend fun resolveStalkerStream(playlist: Playlist, channel: Channel, refreshSession: Boolean = false): String {
        return withContext(Dispatchers.IO) {
        if (refreshSession) {
            // The session is refreshed before the command is resolved, so resolution uses the
            // refreshed session.
            stalkerClient.refreshSessionIfNeeded()
        }
        // When the channel has no stalkerCmd, protocolStalker is called with MISSING_CMD instead.
        val cmd = channel.stalkerCmd ?: protocolStalker(
            StalkerErrorKind.MISSING_CMD,
        )
        val portalUrl = playlist.server.ifBlank { playlist.url }
        // The playlist MAC comes first. If it is blank, the channel's own stalkerMac is used, and
        // a null one becomes an empty string.
        val mac = playlist.macAddress.ifBlank { channel.stalkerMac.orEmpty() }
        // Radio channels are told apart only by this ID prefix, for example "stalker-radio-12".
        // Any other ID resolves as live TV.
        if (channel.id.startsWith("stalker-radio-")) {
            stalkerClient.resolveRadioStreamUrl(
                portalUrl = portalUrl,
                macAddress = mac,
                cmd = cmd,
            )
        } else {
            stalkerClient.resolveStreamUrl(
                portalUrl = portalUrl,
                macAddress = mac,
                cmd = cmd,
            )
        }
        }
    }

    suspend fun resolveStalkerVodStream(playlist: Playlist, cmd: String): String = withContext(Dispatchers.IO) {
        stalkerClient.resolveVodStreamUrl(
            portalUrl = playlist.server.ifBlank { playlist.url },
            macAddress = playlist.macAddress,
            cmd = cmd,
        )
    }

    suspend fun resolveStalkerVodDownload(playlist: Playlist, cmd: String): String = withContext(Dispatchers.IO) {
        stalkerClient.resolveVodDownloadUrl(
            portalUrl = playlist.server.ifBlank { playlist.url },
            macAddress = playlist.macAddress,
            cmd = cmd,
        )
    }

    suspend fun resolveStalkerCatchup(
        playlist: Playlist,
        channelId: String,
        startTimestamp: Long,
        durationSec: Int,
    ): String = withContext(Dispatchers.IO) {
        stalkerClient.buildCatchupLink(
            portalUrl = playlist.server.ifBlank { playlist.url },
            macAddress = playlist.macAddress,
            channelId = channelId,
            startTimestamp = startTimestamp,
            durationSec = durationSec,
        )
    }

    suspend fun resolveStalkerTimeshift(
        playlist: Playlist,
        channelId: String,
        pauseTimestampMs: Long,
        offsetSeconds: Int,
        nowMs: Long = System.currentTimeMillis(),
    ): String = withContext(Dispatchers.IO) {
        stalkerClient.buildTimeshiftUrl(
            portalUrl = playlist.server.ifBlank { playlist.url },
            macAddress = playlist.macAddress,
            channelId = channelId,
            pauseTimestampMs = pauseTimestampMs,
            offsetSeconds = offsetSeconds,
            nowMs = nowMs,
        )
    }

    private fun httpGet(url: String, userAgent: String = ""): String {
        // Local URIs never reach the network, and userAgent has no effect for them.
        if (PlaylistUriReader.isLocalUri(url)) {
            val reader = localUriReader ?: protocolLocalPlaylistFile()
            return reader.invoke(url)
        }
        val request = Request.Builder()
            .url(url)
            .get()
            .apply {
                // A blank user agent adds no header, so the client's default stays in place.
                if (userAgent.isNotBlank()) header("User-Agent", userAgent)
            }
            .build()
        // use closes the response on both the error path and the success path.
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // A non-2xx status is reported through protocolHttp, tagged as an M3U service
                // failure with the HTTP code.
                protocolHttp(
                    ProtocolService.M3U,
                    response.code,
                )
            }
            // A missing body gives an empty string, which is then handed to the parser.
            return response.body?.string().orEmpty()
        }
    }
}
