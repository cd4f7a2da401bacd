/*
 * Syncs this app's playlists and related user state with a remote panel over HTTP, using the
 * shared OkHttp client with blocking `execute()` calls, so each method holds the calling thread
 * until the response arrives. Each method trims the configured panel URL and derives its endpoint
 * from it through a private resolve helper. It adds a bearer token with `applyAuth` on every
 * request except announcements, and reads or writes JSON with the instance's `Json`. Playlists
 * travel as the private `PanelDto`: `toPanelDtos` turns outgoing lists into DTOs with integer ids,
 * and `dtoToPlaylists` turns replies back into `Playlist`. `fetchPlaylistsIfChanged` returns a
 * version string that the caller passes as `baseVersion` to `pushPlaylistsDiff`, which throws
 * `PanelConflictException` when the panel reports 409.
 */
package com.obnofen.app.data.panel

import com.obnofen.app.ObnofenConfig
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.shared.panel.HealthSync
import com.obnofen.shared.panel.PanelException
import com.obnofen.shared.playlist.PlaylistDiffSyncCloud
import com.obnofen.shared.profile.ProfileSyncCloud
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The `Json` instance decodes every response and encodes every request body in this class, so
 * changing its settings affects all endpoints at once.
 */
class PanelRepository(
    private val json: Json = Json {
        /**
         * Lets the panel add response fields without breaking decoding of the DTOs here or in the
         * shared sync classes.
         */
        ignoreUnknownKeys = true
        /**
         * On encoding, null properties are left out of the JSON instead of being written as null.
         * On decoding, a missing nullable field becomes null.
         */
        explicitNulls = false
    },
) {
    // Uses the trimmed panel URL itself as the playlist endpoint and expects a bare JSON array. A
    // blank URL returns an empty list without any request. Any non-2xx status throws
    // `PanelException.Http`.
    fun fetchPlaylists(panelUrl: String = ObnofenConfig.panelUrl): List<Playlist> {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) return emptyList()
        val request = Request.Builder()
            .url(trimmed)
            .get()
            .applyAuth()
            .build()
        // `use` closes the response on every exit: the early return, a thrown HTTP error and a
        // decoding failure.
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw PanelException.Http(response.code)
            }
            // A missing body becomes "". Decoding "" as a list fails with a serialization
            // exception instead of giving an empty list.
            val body = response.body?.string().orEmpty()
            val dtos = json.decodeFromString(ListSerializer(PanelDto.serializer()), body)
            return dtoToPlaylists(dtos)
        }
    }

    // Performs a conditional GET. With a known version it sends `If-None-Match`, and a 304 reply
    // is returned as `Unchanged`. Otherwise it decodes a versioned payload and returns it as
    // `Updated`.
    fun fetchPlaylistsIfChanged(
        lastVersion: String?,
        panelUrl: String = ObnofenConfig.panelUrl,
    ): PlaylistFetchResult {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) {
            // A blank URL makes no request and reports an update with version "" and no playlists.
            return PlaylistFetchResult.Updated(PlaylistSyncPayload("", emptyList()))
        }
        // A URL that is non-blank but cannot be parsed throws `UrlInvalid`, whereas a blank one
        // takes the early return above.
        val baseUrl = trimmed.toHttpUrlOrNull() ?: throw PanelException.UrlInvalid
        val url = if (lastVersion.isNullOrBlank()) {
            baseUrl.newBuilder().addQueryParameter("since", "0").build()
        } else {
            baseUrl
        }
        val builder = Request.Builder().url(url).get()
        if (!lastVersion.isNullOrBlank()) {
            builder.header("If-None-Match", lastVersion)
        }
        val request = builder.applyAuth().build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 304) {
                // Quotes around the ETag are stripped, so `"v7"` becomes `v7`. A missing or blank
                // ETag falls back to `lastVersion`, or to "" if that is null.
                val version = response.header("ETag")?.trim('"').orEmpty().ifBlank { lastVersion.orEmpty() }
                return PlaylistFetchResult.Unchanged(version)
            }
            if (!response.isSuccessful) {
                throw PanelException.Http(response.code)
            }
            val body = response.body?.string().orEmpty()
            // This endpoint replies with an object holding `version` and `playlists`, not the bare
            // array that `fetchPlaylists` reads.
            val dto = json.decodeFromString(VersionedPlaylistsDto.serializer(), body)
            return PlaylistFetchResult.Updated(
                PlaylistSyncPayload(
                    dto.version,
                    dtoToPlaylists(dto.playlists),
                ),
            )
        }
    }

    // Sends no `Authorization` header. A non-2xx status or a blank body gives an empty list
    // instead of an exception. A malformed body and any failure in `execute()` still throw.
    fun fetchAnnouncements(panelUrl: String = ObnofenConfig.panelUrl): List<PanelAnnouncement> {
        val url = resolveAnnouncementsUrl(panelUrl)
        if (url.isEmpty()) return emptyList()
        val request = Request.Builder().url(url).get().build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return emptyList()
            val body = response.body?.string().orEmpty()
            if (body.isBlank()) return emptyList()
            return json.decodeFromString(AnnouncementsResponseDto.serializer(), body).announcements
        }
    }

    // A 404 means the panel has no stored prefs and returns null. Other non-2xx statuses throw.
    // The nullable serializer also turns a literal JSON `null` body into null.
    fun fetchPrefs(panelUrl: String = ObnofenConfig.panelUrl): UserPrefsSync.UserPrefsDto? {
        val url = resolvePrefsUrl(panelUrl)
        if (url.isEmpty()) return null
        val request = Request.Builder().url(url).get().applyAuth().build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 404) return null
            if (!response.isSuccessful) throw PanelException.Http(response.code)
            val body = response.body?.string().orEmpty()
            return json.decodeFromString(UserPrefsSync.UserPrefsDto.serializer().nullable, body)
        }
    }

    // Follows the same rules as `fetchPrefs`, using the channel-health endpoint: 404 or JSON
    // `null` gives null, and other non-2xx statuses throw.
    fun fetchChannelHealth(panelUrl: String = ObnofenConfig.panelUrl): HealthSync.HealthSyncDto? {
        val url = resolveChannelHealthUrl(panelUrl)
        if (url.isEmpty()) return null
        val request = Request.Builder().url(url).get().applyAuth().build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 404) return null
            if (!response.isSuccessful) throw PanelException.Http(response.code)
            val body = response.body?.string().orEmpty()
            return json.decodeFromString(HealthSync.HealthSyncDto.serializer().nullable, body)
        }
    }

    // Adds `playlistId` and `channelId` as encoded query parameters on the channel-health URL. A
    // non-2xx status, an empty body or an undecodable body all give null. Exceptions thrown by
    // `execute()` itself are not caught.
    fun fetchChannelHealthRecommendation(
        playlistId: String,
        channelId: String,
        panelUrl: String = ObnofenConfig.panelUrl,
    ): HealthSync.ChannelHealthReportDto? {
        val baseUrl = resolveChannelHealthUrl(panelUrl)
        if (baseUrl.isEmpty()) return null
        // An unparseable URL returns null here, while `fetchPlaylistsIfChanged` throws
        // `UrlInvalid` in that case.
        val httpUrl = baseUrl.toHttpUrlOrNull() ?: return null
        val url = httpUrl.newBuilder()
            .addQueryParameter("playlistId", playlistId)
            .addQueryParameter("channelId", channelId)
            .build()
        val request = Request.Builder().url(url).get().applyAuth().build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            val body = response.body?.string().orEmpty()
            if (body.isBlank()) return null
            // `runCatching` turns any decoding failure into null, and a reply without
            // `recommendation` also decodes to null.
            return runCatching {
                json.decodeFromString(ChannelHealthRecommendationResponse.serializer(), body).recommendation
            }.getOrNull()
        }
    }

    // Passes the payload through `HealthSync.sanitizeForPanel` before encoding and sends it with
    // PUT. A 404 returns silently, and any other non-2xx status throws.
    fun pushChannelHealth(payload: HealthSync.HealthSyncDto, panelUrl: String = ObnofenConfig.panelUrl) {
        val url = resolveChannelHealthUrl(panelUrl)
        if (url.isEmpty()) return
        val request = Request.Builder()
            .url(url)
            .put(
                json.encodeToString(HealthSync.HealthSyncDto.serializer(), HealthSync.sanitizeForPanel(payload))
                    .toRequestBody(JSON_MEDIA_TYPE),
            )
            .applyAuth()
            .build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 404) return
            if (!response.isSuccessful) throw PanelException.Http(response.code)
        }
    }

    // Follows the same rules as `fetchPrefs`, using the playlist-diff-sync endpoint: 404 or JSON
    // `null` gives null, and other non-2xx statuses throw.
    fun fetchPlaylistDiffSync(panelUrl: String = ObnofenConfig.panelUrl): PlaylistDiffSyncCloud.Dto? {
        val url = resolvePlaylistDiffSyncUrl(panelUrl)
        if (url.isEmpty()) return null
        val request = Request.Builder().url(url).get().applyAuth().build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 404) return null
            if (!response.isSuccessful) throw PanelException.Http(response.code)
            val body = response.body?.string().orEmpty()
            return json.decodeFromString(PlaylistDiffSyncCloud.Dto.serializer().nullable, body)
        }
    }

    // Sends the payload unchanged with PUT to the playlist-diff-sync endpoint. A 404 is ignored,
    // and any other non-2xx status throws.
    fun pushPlaylistDiffSync(payload: PlaylistDiffSyncCloud.Dto, panelUrl: String = ObnofenConfig.panelUrl) {
        val url = resolvePlaylistDiffSyncUrl(panelUrl)
        if (url.isEmpty()) return
        val request = Request.Builder()
            .url(url)
            .put(
                json.encodeToString(PlaylistDiffSyncCloud.Dto.serializer(), payload)
                    .toRequestBody(JSON_MEDIA_TYPE),
            )
            .applyAuth()
            .build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 404) return
            if (!response.isSuccessful) throw PanelException.Http(response.code)
        }
    }

    // Follows the same rules as `fetchPrefs`, using the profile-sync endpoint: 404 or JSON `null`
    // gives null, and other non-2xx statuses throw.
    fun fetchProfileSync(panelUrl: String = ObnofenConfig.panelUrl): ProfileSyncCloud.Dto? {
        val url = resolveProfileSyncUrl(panelUrl)
        if (url.isEmpty()) return null
        val request = Request.Builder().url(url).get().applyAuth().build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 404) return null
            if (!response.isSuccessful) throw PanelException.Http(response.code)
            val body = response.body?.string().orEmpty()
            return json.decodeFromString(ProfileSyncCloud.Dto.serializer().nullable, body)
        }
    }

    // Sends the payload with PUT to the profile-sync endpoint. A 404 is ignored, and any other
    // non-2xx status throws.
    fun pushProfileSync(payload: ProfileSyncCloud.Dto, panelUrl: String = ObnofenConfig.panelUrl) {
        val url = resolveProfileSyncUrl(panelUrl)
        if (url.isEmpty()) return
        val request = Request.Builder()
            .url(url)
            .put(
                json.encodeToString(ProfileSyncCloud.Dto.serializer(), payload)
                    .toRequestBody(JSON_MEDIA_TYPE),
            )
            .applyAuth()
            .build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 404) return
            if (!response.isSuccessful) throw PanelException.Http(response.code)
        }
    }

    // Uploads raw bytes as `image/jpeg`. An empty array or an unresolvable URL returns without a
    // request, and a 404 reply is ignored.
    fun uploadChannelHealthThumbnail(
        playlistId: String,
        channelId: String,
        bytes: ByteArray,
        panelUrl: String = ObnofenConfig.panelUrl,
    ) {
        if (bytes.isEmpty()) return
        val url = resolveChannelHealthThumbnailUrl(panelUrl, playlistId, channelId) ?: return
        val request = Request.Builder()
            .url(url)
            .put(bytes.toRequestBody("image/jpeg".toMediaType()))
            .applyAuth()
            .build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 404) return
            if (!response.isSuccessful) throw PanelException.Http(response.code)
        }
    }

    // Sends the prefs with PUT to the prefs endpoint. A 404 returns silently, and any other
    // non-2xx status throws.
    fun pushPrefs(prefs: UserPrefsSync.UserPrefsDto, panelUrl: String = ObnofenConfig.panelUrl) {
        val url = resolvePrefsUrl(panelUrl)
        if (url.isEmpty()) return
        val request = Request.Builder()
            .url(url)
            .put(json.encodeToString(UserPrefsSync.UserPrefsDto.serializer(), prefs).toRequestBody(JSON_MEDIA_TYPE))
            .applyAuth()
            .build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 404) return
            if (!response.isSuccessful) throw PanelException.Http(response.code)
        }
    }

    // Posts one tune event as JSON. Unlike the PUT methods, a 404 here throws like any other
    // non-2xx status.
    fun postTuneEvent(
        playlistId: String,
        channelId: String,
        channelName: String,
        panelUrl: String = ObnofenConfig.panelUrl,
    ) {
        val url = resolveAnalyticsTuneUrl(panelUrl)
        if (url.isEmpty()) return
        val body = json.encodeToString(
            TuneEventDto.serializer(),
            TuneEventDto(
                playlistId = playlistId,
                channelId = channelId,
                channelName = channelName,
            ),
        )
        val request = Request.Builder()
            .url(url)
            .post(body.toRequestBody(JSON_MEDIA_TYPE))
            .applyAuth()
            .build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw PanelException.Http(response.code)
        }
    }

    // Always appends to the base from `SetupUrlResolver`, without checking which endpoint suffix
    // the configured URL ends in.
    private fun resolveAnnouncementsUrl(panelUrl: String): String {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) return ""
        return SetupUrlResolver.resolveBaseUrl(trimmed) + "/announcements"
    }

    // Always appends `/analytics/tune` to the base from `SetupUrlResolver`, whatever endpoint
    // suffix the configured URL has.
    private fun resolveAnalyticsTuneUrl(panelUrl: String): String {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) return ""
        return SetupUrlResolver.resolveBaseUrl(trimmed) + "/analytics/tune"
    }

    private fun resolvePrefsUrl(panelUrl: String): String {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) return ""
        return when {
            trimmed.endsWith("/playlists") -> trimmed.removeSuffix("/playlists") + "/prefs"
            trimmed.endsWith("/prefs") -> trimmed
            else -> SetupUrlResolver.resolveBaseUrl(trimmed) + "/prefs"
        }
    }

    private fun resolveChannelHealthUrl(panelUrl: String): String {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) return ""
        val base = SetupUrlResolver.resolveBaseUrl(trimmed)
        return when {
            trimmed.endsWith("/channel-health") -> trimmed
            trimmed.endsWith("/prefs") -> trimmed.removeSuffix("/prefs") + "/channel-health"
            trimmed.endsWith("/playlists") -> trimmed.removeSuffix("/playlists") + "/channel-health"
            else -> "$base/channel-health"
        }
    }

    // Builds the path and query through `HttpUrl`, so ids containing `/`, `?` or spaces are
    // percent-encoded. It always starts from the resolver base and returns null when that base
    // does not parse.
    private fun resolveChannelHealthThumbnailUrl(panelUrl: String, playlistId: String, channelId: String): String? {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) return null
        val base = SetupUrlResolver.resolveBaseUrl(trimmed).toHttpUrlOrNull() ?: return null
        return base.newBuilder()
            .addPathSegment("channel-health")
            .addPathSegment("thumbnail")
            .addQueryParameter("playlistId", playlistId)
            .addQueryParameter("channelId", channelId)
            .build()
            .toString()
    }

    private fun resolvePlaylistDiffSyncUrl(panelUrl: String): String {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) return ""
        val base = SetupUrlResolver.resolveBaseUrl(trimmed)
        return when {
            trimmed.endsWith("/playlist-diff-sync") -> trimmed
            trimmed.endsWith("/profile-sync") -> trimmed.removeSuffix("/profile-sync") + "/playlist-diff-sync"
            trimmed.endsWith("/channel-health") -> trimmed.removeSuffix("/channel-health") + "/playlist-diff-sync"
            trimmed.endsWith("/prefs") -> trimmed.removeSuffix("/prefs") + "/playlist-diff-sync"
            trimmed.endsWith("/playlists") -> trimmed.removeSuffix("/playlists") + "/playlist-diff-sync"
            else -> "$base/playlist-diff-sync"
        }
    }

    private fun resolveProfileSyncUrl(panelUrl: String): String {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) return ""
        val base = SetupUrlResolver.resolveBaseUrl(trimmed)
        return when {
            trimmed.endsWith("/profile-sync") -> trimmed
            trimmed.endsWith("/playlist-diff-sync") -> trimmed.removeSuffix("/playlist-diff-sync") + "/profile-sync"
            trimmed.endsWith("/channel-health") -> trimmed.removeSuffix("/channel-health") + "/profile-sync"
            trimmed.endsWith("/prefs") -> trimmed.removeSuffix("/prefs") + "/profile-sync"
            trimmed.endsWith("/playlists") -> trimmed.removeSuffix("/playlists") + "/profile-sync"
            else -> "$base/profile-sync"
        }
    }

    // Replaces the panel's whole list with PUT to the configured URL. A blank URL throws
    // `UrlEmpty` here, whereas `fetchPlaylists` returns an empty list in that case.
    fun pushPlaylists(playlists: List<Playlist>, panelUrl: String = ObnofenConfig.panelUrl) {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) throw PanelException.UrlEmpty
        val body = json.encodeToString(
            ListSerializer(PanelDto.serializer()),
            playlists.toPanelDtos(),
        )
        val request = Request.Builder()
            .url(trimmed)
            .put(body.toRequestBody(JSON_MEDIA_TYPE))
            .applyAuth()
            .build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw PanelException.Http(response.code)
            }
        }
    }

    // Sends only the changes with PATCH, against `baseVersion`. On success it returns the panel's
    // new version and saved list. On 409 it throws `PanelConflictException` carrying the panel's
    // current version and playlists, so the caller can rebase and retry.
    fun pushPlaylistsDiff(
        baseVersion: String,
        upsert: List<Playlist>,
        removeIds: List<Int>,
        panelUrl: String = ObnofenConfig.panelUrl,
    ): PlaylistSyncPayload {
        val trimmed = panelUrl.trim()
        if (trimmed.isEmpty()) throw PanelException.UrlEmpty
        // Upserted playlists go through `toPanelDtos`, so their non-numeric ids are generated from
        // this upsert list alone. `removeIds` are sent as given.
        val bodyDto = PatchBodyDto(
            baseVersion = baseVersion,
            changes = PatchChangesDto(
                upsert = upsert.toPanelDtos(),
                removeIds = removeIds,
            ),
        )
        val body = json.encodeToString(PatchBodyDto.serializer(), bodyDto)
        val request = Request.Builder()
            .url(trimmed)
            .patch(body.toRequestBody(JSON_MEDIA_TYPE))
            .applyAuth()
            .build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (response.code == 409) {
                // The 409 body must decode as `ConflictDto`. If it does not, a serialization
                // exception escapes instead of the conflict exception.
                val conflictBody = response.body?.string().orEmpty()
                val conflict = json.decodeFromString(ConflictDto.serializer(), conflictBody)
                throw PanelConflictException(
                    conflict.version,
                    dtoToPlaylists(conflict.playlists),
                )
            }
            if (!response.isSuccessful) {
                throw PanelException.Http(response.code)
            }
            // The success body uses the same versioned shape that `fetchPlaylistsIfChanged`
            // decodes.
            val saved = response.body?.string().orEmpty()
            val dto = json.decodeFromString(VersionedPlaylistsDto.serializer(), saved)
            return PlaylistSyncPayload(dto.version, dtoToPlaylists(dto.playlists))
        }
    }

    // The token is read from ObnofenConfig on every call. A blank token sends no Authorization
    // header at all.
    private fun Request.Builder.applyAuth(): Request.Builder {
        val token = ObnofenConfig.panelToken
        if (token.isNotBlank()) {
            header("Authorization", "Bearer $token")
        }
        return this
    }

    // Ids above the highest numeric id in the list, offset by position, go to non-numeric ids.
    private fun List<Playlist>.toPanelDtos(): List<PanelDto> {
        // With no numeric ids, `maxId` is 0, so three UUID playlists are sent as 1, 2 and 3. A
        // generated id is always `maxId + index + 1`, so it is above every numeric id in the list
        // and distinct from the other generated ids.
        val maxId = mapNotNull { it.id.toIntOrNull() }.maxOrNull() ?: 0
        return mapIndexed { index, it -> it.toPanelDto(maxId + index) }
    }

    // Non-numeric ids, such as the UUIDs from createManual*, are replaced by index + 1, where
    // toPanelDtos passes an index above the list's highest numeric id. For example, with numeric
    // ids up to 5, a UUID playlist at index 2 is sent with id 8. The same playlist can therefore
    // get different ids in different pushes.
    private fun Playlist.toPanelDto(index: Int) = PanelDto(
        id = id.toIntOrNull() ?: (index + 1),
        name = name,
        url = url,
        type = type.name,
        server = server,
        username = username,
        password = password,
        macAddress = macAddress,
        epgUrl = epgUrl,
        optionsJson = optionsJson,
    )

    // Ids come back as decimal strings, so a playlist that was pushed with a UUID returns with its
    // generated number. A blank `optionsJson` becomes "{}".
    private fun dtoToPlaylists(dtos: List<PanelDto>): List<Playlist> = dtos.map { dto ->
        Playlist(
            id = dto.id.toString(),
            name = dto.name,
            type = parseType(dto.type),
            url = dto.url,
            server = dto.server,
            username = dto.username,
            password = dto.password,
            macAddress = dto.macAddress,
            epgUrl = dto.epgUrl,
            optionsJson = dto.optionsJson.ifBlank { "{}" },
        )
    }

    // Matching ignores case, so `xtream_codes` maps to `XTREAM`. Any unrecognised or empty type
    // falls back to `M3U_URL`.
    private fun parseType(raw: String): PlaylistType = when (raw.uppercase()) {
        "XTREAM", "XTREAM_CODES" -> PlaylistType.XTREAM
        "STALKER" -> PlaylistType.STALKER
        else -> PlaylistType.M3U_URL
    }

    // Only builds a local `Playlist` and makes no network call. The random UUID id is non-numeric,
    // so a push sends it under a generated integer.
    fun createManualM3u(name: String, url: String, epgUrl: String = ""): Playlist =
        Playlist(
            id = UUID.randomUUID().toString(),
            name = name,
            type = PlaylistType.M3U_URL,
            url = url,
            epgUrl = epgUrl,
        )

    // Builds a local Xtream `Playlist` with a random UUID id. Nothing is sent until the caller
    // pushes it.
    fun createManualXtream(
        name: String,
        server: String,
        username: String,
        password: String,
        epgUrl: String = "",
    ): Playlist = Playlist(
        id = UUID.randomUUID().toString(),
        name = name,
        type = PlaylistType.XTREAM,
        server = server,
        username = username,
        password = password,
        epgUrl = epgUrl,
    )

    // The portal URL is stored in the `server` field, and the id is a random UUID.
    fun createManualStalker(
        name: String,
        portalUrl: String,
        macAddress: String,
        epgUrl: String = "",
    ): Playlist = Playlist(
        id = UUID.randomUUID().toString(),
        name = name,
        type = PlaylistType.STALKER,
        server = portalUrl,
        macAddress = macAddress,
        epgUrl = epgUrl,
    )

    // Only `id` and `name` must be present in panel JSON. The other fields fall back to these
    // defaults, with `type` defaulting to `M3U_URL`.
    @Serializable
    private data class PanelDto(
        val id: Int,
        val name: String,
        val url: String = "",
        val type: String = "M3U_URL",
        val server: String = "",
        val username: String = "",
        val password: String = "",
        val macAddress: String = "",
        val epgUrl: String = "",
        val optionsJson: String = "{}",
    )

    // Shared by the versioned GET reply and the successful PATCH reply.
    @Serializable
    private data class VersionedPlaylistsDto(
        val version: String,
        val playlists: List<PanelDto>,
    )

    // `removeIds` defaults to empty, so a DTO built without it still carries an empty list.
    @Serializable
    private data class PatchChangesDto(
        val upsert: List<PanelDto>,
        val removeIds: List<Int> = emptyList(),
    )

    // Wire body of the PATCH sent by `pushPlaylistsDiff`.
    @Serializable
    private data class PatchBodyDto(
        val baseVersion: String,
        val changes: PatchChangesDto,
    )

    // Body of a 409 reply. Only `version` and `playlists` reach `PanelConflictException`.
    @Serializable
    private data class ConflictDto(
        val error: String,
        val version: String,
        val playlists: List<PanelDto>,
    )

    // JSON body posted by `postTuneEvent`.
    @Serializable
    private data class TuneEventDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String,
    )

    // A reply without `recommendation` decodes to null instead of failing.
    @Serializable
    private data class ChannelHealthRecommendationResponse(
        val recommendation: HealthSync.ChannelHealthReportDto? = null,
    )

    private companion object {
        // Media type for every JSON request body in this class. Thumbnails use `image/jpeg`
        // instead.
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
