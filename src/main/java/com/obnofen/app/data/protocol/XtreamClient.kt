/*
 * Talks to an Xtream-style panel over HTTP and turns its JSON replies into the app's channel, VOD,
 * series, EPG and account models. Each fetch first normalizes the server address, then builds a
 * player_api.php or xmltv.php URL with URL-encoded credentials and an action, runs a blocking GET
 * through the injected OkHttp client, and decodes the body. Playback URLs for live, movie and
 * series items reuse the same base and credentials and differ only in path segment and extension.
 * Live channels also get DRM details, taken from stream fields or else from stream URL query keys,
 * plus a catch-up window. Category helpers in the companion parse raw JSON so that loosely typed
 * flags and parent ids are tolerated, then mark referenced parents as collections.
 */
package com.obnofen.app.data.protocol

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.SeriesCategory
import com.obnofen.app.data.model.SeriesEpisode
import com.obnofen.app.data.model.SeriesItem
import com.obnofen.app.data.model.SeriesSeason
import com.obnofen.app.data.model.VodCategory
import com.obnofen.app.data.model.VodItem
import com.obnofen.app.data.model.XtreamLiveCategory
import com.obnofen.app.data.network.HttpClientFactory
import com.obnofen.app.data.settings.XtreamOutputFormat
import com.obnofen.shared.protocol.ProtocolService
import com.obnofen.shared.protocol.XtreamUserInfo
import com.obnofen.shared.protocol.protocolHttp
import com.obnofen.shared.protocol.protocolInvalidUrl
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Xtream Codes provider client.
 */
class XtreamClient(
    private val json: Json = Json { ignoreUnknownKeys = true },
    private val client: OkHttpClient = HttpClientFactory.client,
) {
    // Any DrmInfo produced here has a non-blank, trimmed licenseUrl; scheme stays null when no
    // scheme field or query key is present.
    data class DrmInfo(
        val licenseUrl: String,
        val scheme: String?,
    )

    /** Fetch live TV categories. */
    suspend fun fetchLiveCategories(
        server: String,
        username: String,
        password: String,
    ): List<XtreamLiveCategory> {
        /**
         * Normalizing before the request means a malformed address is reported without touching
         * the network.
         */
        val base = normalizeServer(server)
        /**
         * Sorting uses plain String order, so it is case-sensitive: "Zoo" sorts before "abc".
         */
        return getList<LiveCategory>(base, username, password, "get_live_categories")
            .map { XtreamLiveCategory(it.categoryId, it.categoryName) }
            .sortedBy { it.name }
    }

    /** Fetch live TV categories and channels grouped by category. */
    suspend fun fetchLiveChannels(
        server: String,
        username: String,
        password: String,
        hiddenCategoryIds: Set<String> = emptySet(),
        outputFormat: XtreamOutputFormat = XtreamOutputFormat.HLS,
    ): List<ChannelGroup> {
        // Two sequential requests: categories, then streams, both against the same normalized
        // base.
        val base = normalizeServer(server)
        val categoriesUrl = "$base/player_api.php?username=${encode(username)}&password=${encode(password)}&action=get_live_categories"
        // associateBy keeps the last entry when a category id repeats.
        val categories = json.decodeFromString<List<LiveCategory>>(httpGet(categoriesUrl))
            .associateBy { it.categoryId }
            .mapValues { it.value.categoryName }
        val streamsUrl = "$base/player_api.php?username=${encode(username)}&password=${encode(password)}&action=get_live_streams"
        // A stream with no category is compared as "", so putting "" in hiddenCategoryIds hides
        // uncategorized streams.
        val streams = json.decodeFromString<List<LiveStream>>(httpGet(streamsUrl))
            .filter { it.categoryId.orEmpty() !in hiddenCategoryIds }
        // Groups are keyed by raw category id; several ids missing from the category list each
        // become a separate group, all named "Live", and the final sort by name does not merge
        // them.
        return streams.groupBy { it.categoryId.orEmpty() }
            .map { (catId, items) ->
                val catName = categories[catId] ?: "Live"
                ChannelGroup(
                    name = catName,
                    channels = items.map { stream ->
                        val streamUrl = buildStreamUrl(base, username, password, stream.streamId, outputFormat)
                        // Explicit fields win in this order: drm_license_url over license_url, and
                        // drm_type over encryption for the scheme.
                        val resolvedDrm = resolveDrmInfo(
                            licenseUrl = stream.drmLicenseUrl ?: stream.licenseUrl,
                            scheme = stream.drmType ?: stream.encryption,
                            streamUrl = streamUrl,
                        )
                        // id and xtreamStreamId hold the same text, the numeric stream id.
                        Channel(
                            id = stream.streamId.toString(),
                            name = stream.name,
                            group = catName,
                            streamUrl = streamUrl,
                            logoUrl = stream.icon?.takeIf { it.isNotBlank() },
                            epgId = stream.epgChannelId,
                            xtreamStreamId = stream.streamId.toString(),
                            isAdult = parseAdultFlag(stream.isAdult),
                            drmLicenseUrl = resolvedDrm?.licenseUrl,
                            drmScheme = resolvedDrm?.scheme,
                            // tv_archive 1 offers catch-up for tv_archive_duration days.
                            catchupDays = stream.tvArchiveDuration?.content?.toIntOrNull()
                                ?.takeIf { stream.tvArchive?.content == "1" && it > 0 },
                        )
                    },
                )
        }.sortedBy { it.name }
    }

    // Unlike the live path, categories are read as a raw JSON tree so entries that are not objects
    // or lack an id or name are dropped instead of failing the whole decode; a top-level value
    // that is not an array still throws.
    fun fetchVodCategories(
        server: String,
        username: String,
        password: String,
    ): List<VodCategory> {
        val base = normalizeServer(server)
        val url = "$base/player_api.php?username=${encode(username)}&password=${encode(password)}&action=get_vod_categories"
        val rawCategories = json.parseToJsonElement(httpGet(url)).jsonArray.mapNotNull { parseVodCategory(it) }
        // Collection flags need the complete list, since a category is only known to be a parent
        // once its children are seen.
        return resolveVodCollectionFlags(rawCategories)
            .sortedBy { it.name }
    }

    fun fetchVodStreams(
        server: String,
        username: String,
        password: String,
    ): List<VodItem> {
        val base = normalizeServer(server)
        val url = "$base/player_api.php?username=${encode(username)}&password=${encode(password)}&action=get_vod_streams"
        // Every VodStream needs an integer stream_id and a name; one entry missing either fails
        // the decode of the whole list.
        return json.decodeFromString<List<VodStream>>(httpGet(url)).map { item ->
            VodItem(
                id = item.streamId.toString(),
                name = item.name,
                posterUrl = item.icon?.takeIf { it.isNotBlank() },
                streamUrl = buildVodStreamUrl(base, username, password, item.streamId, item.containerExtension),
                categoryId = item.categoryId.orEmpty(),
                plot = item.plot.orEmpty(),
                rating = item.rating.orEmpty(),
                isAdult = parseAdultFlag(item.isAdult),
                trailerUrl = resolveVodTrailerUrl(
                    trailer = item.trailer,
                    youtubeTrailer = item.youtubeTrailer,
                    youtubeId = item.youtubeId,
                ),
            )
        }
    }

    fun fetchSeriesCategories(
        server: String,
        username: String,
        password: String,
    ): List<SeriesCategory> {
        val base = normalizeServer(server)
        val url = "$base/player_api.php?username=${encode(username)}&password=${encode(password)}&action=get_series_categories"
        // Series categories share the VOD category parsing, so the same dropping and parent rules
        // apply.
        val rawCategories = json.parseToJsonElement(httpGet(url)).jsonArray.mapNotNull { parseSeriesCategory(it) }
        return resolveSeriesCollectionFlags(rawCategories)
            .sortedBy { it.name }
    }

    fun fetchSeries(
        server: String,
        username: String,
        password: String,
    ): List<SeriesItem> {
        val base = normalizeServer(server)
        val url = "$base/player_api.php?username=${encode(username)}&password=${encode(password)}&action=get_series"
        // Decoding is strict per entry: a missing series_id or name fails the entire list.
        return json.decodeFromString<List<SeriesStream>>(httpGet(url)).map { item ->
            SeriesItem(
                id = item.seriesId.toString(),
                name = item.name,
                coverUrl = item.cover?.takeIf { it.isNotBlank() },
                categoryId = item.categoryId.orEmpty(),
                plot = item.plot.orEmpty(),
                isAdult = parseAdultFlag(item.isAdult),
                lastModified = item.lastModified.orEmpty(),
            )
        }
    }

    fun fetchSeriesInfo(
        server: String,
        username: String,
        password: String,
        seriesId: String,
    ): List<SeriesSeason> {
        val base = normalizeServer(server)
        // seriesId is appended to the query without encoding.
        val url = "$base/player_api.php?username=${encode(username)}&password=${encode(password)}&action=get_series_info&series_id=$seriesId"
        val response = json.decodeFromString<SeriesInfoResponse>(httpGet(url))
        // A reply without an episodes object yields an empty season list.
        val episodesObj = response.episodes ?: return emptyList()
        // episodes is keyed by season number text, e.g. {"1":[...],"2":[...]}; keys that don't
        // parse as integers are skipped, while each value must decode as an episode array or the
        // call throws.
        return episodesObj.entries.mapNotNull { (seasonKey, value) ->
            val seasonNumber = seasonKey.toIntOrNull() ?: return@mapNotNull null
            val episodes = json.decodeFromJsonElement<List<SeriesEpisodeResponse>>(value)
                .map { ep ->
                    SeriesEpisode(
                        id = ep.id.toString(),
                        title = ep.title.orEmpty(),
                        streamUrl = buildSeriesStreamUrl(base, username, password, ep.id.toString(), ep.containerExtension),
                        episodeNum = ep.episodeNum ?: 0,
                        seasonNum = seasonNumber,
                    )
                }.sortedBy { it.episodeNum }
            // Seasons are sorted by the parsed number, so season 10 follows season 2 rather than
            // season 1.
            SeriesSeason(seasonNumber, episodes)
        }.sortedBy { it.seasonNumber }
    }

    /**
     * Builds an Xtream timeshift/catchup URL.
     */
    fun buildCatchupUrl(
        server: String,
        username: String,
        password: String,
        streamId: String,
        start: Date,
        durationMinutes: Int,
    ): String {
        // Timeshift URLs always end in .m3u8, independent of XtreamOutputFormat.
        val base = normalizeServer(server)
        // Zero or negative durations become 1 minute.
        val safeDuration = durationMinutes.coerceAtLeast(1)
        // The formatter lives in the companion and is shared across threads; SimpleDateFormat is
        // not thread-safe, hence the lock. It formats in the JVM default time zone.
        val startFormatted = synchronized(CATCHUP_DATE_FORMAT) { CATCHUP_DATE_FORMAT.format(start) }
        return "$base/timeshift/${encode(username)}/${encode(password)}/$safeDuration/$startFormatted/$streamId.m3u8"
    }

    /**
     * Playable timeshift URL from a user pause point: starts [offsetSeconds] before
     * [pauseTimestampMs], runs until now (buffer behind live).
     */
    fun buildLiveTimeshiftUrl(
        server: String,
        username: String,
        password: String,
        streamId: String,
        pauseTimestampMs: Long,
        offsetSeconds: Int = 0,
        nowMs: Long = System.currentTimeMillis(),
    ): String {
        // Negative offsets count as 0. Example: pause at T with offsetSeconds 30 gives startMs = T
        // - 30000.
        val startMs = pauseTimestampMs - (offsetSeconds.coerceAtLeast(0) * 1_000L)
        // Integer division truncates: with now at T + 5 min, the span is 330000 ms, giving 5
        // minutes, not 5.5; a now at or before the start still yields 1.
        val durationMinutes = ((nowMs - startMs) / 60_000L).toInt().coerceAtLeast(1)
        return buildCatchupUrl(
            server = server,
            username = username,
            password = password,
            streamId = streamId,
            start = Date(startMs),
            durationMinutes = durationMinutes,
        )
    }

    fun fetchShortEpg(
        server: String,
        username: String,
        password: String,
    ): List<EpgProgram> {
        val base = normalizeServer(server)
        // No action parameter: the whole xmltv.php body goes to XmltvParser.
        val url = "$base/xmltv.php?username=${encode(username)}&password=${encode(password)}"
        return XmltvParser.parse(httpGet(url))
    }

    fun fetchUserInfo(
        server: String,
        username: String,
        password: String,
    ): XtreamUserInfo {
        val base = normalizeServer(server)
        // Calling player_api.php with credentials and no action returns the account payload handed
        // to XtreamUserInfo.fromAuthPayload.
        val url = "$base/player_api.php?username=${encode(username)}&password=${encode(password)}"
        return XtreamUserInfo.fromAuthPayload(httpGet(url))
    }

    // Reified and inline so the List<T> serializer is resolved at each call site; only
    // fetchLiveCategories uses it.
    private inline fun <reified T> getList(
        base: String,
        username: String,
        password: String,
        action: String,
    ): List<T> {
        val url = "$base/player_api.php?username=${encode(username)}&password=${encode(password)}&action=$action"
        return json.decodeFromString<List<T>>(httpGet(url))
    }

    // Public entry for callers holding a base; the base is used as given and is not normalized
    // here.
    fun buildLiveStreamUrl(
        base: String,
        username: String,
        password: String,
        streamId: Int,
        outputFormat: XtreamOutputFormat = XtreamOutputFormat.HLS,
    ): String = buildStreamUrl(base, username, password, streamId, outputFormat)

    private fun buildStreamUrl(
        base: String,
        username: String,
        password: String,
        streamId: Int,
        outputFormat: XtreamOutputFormat = XtreamOutputFormat.HLS,
    ): String {
        // Used as an expression, so the when must stay exhaustive; a new output format needs its
        // own branch.
        val container = when (outputFormat) {
            XtreamOutputFormat.HLS -> "m3u8"
            XtreamOutputFormat.TS -> "ts"
        }
        return "$base/live/${encode(username)}/${encode(password)}/$streamId.$container"
    }

    private fun buildVodStreamUrl(
        base: String,
        username: String,
        password: String,
        streamId: Int,
        containerExtension: String?,
    ): String {
        // A null or blank container_extension falls back to mp4.
        val extension = containerExtension?.ifBlank { null } ?: "mp4"
        return "$base/movie/${encode(username)}/${encode(password)}/$streamId.$extension"
    }

    private fun buildSeriesStreamUrl(
        base: String,
        username: String,
        password: String,
        episodeId: String,
        containerExtension: String?,
    ): String {
        // Same extension fallback as movies; the path segment is series and the id is the episode
        // id.
        val extension = containerExtension?.ifBlank { null } ?: "mp4"
        return "$base/series/${encode(username)}/${encode(password)}/$episodeId.$extension"
    }

    private fun normalizeServer(server: String): String {
        // Only one trailing slash is removed: "host:8080//" becomes "host:8080/".
        var base = server.trim().removeSuffix("/")
        if (!base.startsWith("http://") && !base.startsWith("https://")) {
            base = "http://$base"
        }
        // The parse only validates; the returned string is the trimmed input, not OkHttp's
        // canonical form.
        base.toHttpUrlOrNull() ?: protocolInvalidUrl(ProtocolService.XTREAM)
        return base
    }

    private fun httpGet(url: String): String {
        // execute() blocks the calling thread, so every fetch here must run off the main thread.
        val request = Request.Builder().url(url).get().build()
        // use closes the response on every path, including the failure branch.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) protocolHttp(ProtocolService.XTREAM, response.code)
            // A missing body reads as an empty string, which the JSON decoders then reject.
            return response.body?.string().orEmpty()
        }
    }

    // Form encoding: spaces become "+" and "/" becomes %2F, so a credential cannot add path
    // segments to the stream URLs.
    private fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())

    // Only "1" or "true" in any case count as adult; null, "0" or "yes" give false.
    private fun parseAdultFlag(value: String?): Boolean =
        value == "1" || value.equals("true", ignoreCase = true)

    // When an explicit license URL exists, the scheme comes only from the explicit fields; the
    // stream URL is consulted only when there is no license field.
    private fun resolveDrmInfo(licenseUrl: String?, scheme: String?, streamUrl: String): DrmInfo? {
        licenseUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { url ->
            return DrmInfo(
                licenseUrl = url,
                scheme = scheme?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
        return parseDrmFromStreamUrl(streamUrl)
    }

    // Keys are tried in list order and the first non-blank value wins. Example:
    // "?drm_url=X&license_url=Y" yields Y because license_url is listed first. A scheme key alone,
    // without a license key, yields null.
    internal fun parseDrmFromStreamUrl(streamUrl: String): DrmInfo? {
        val httpUrl = streamUrl.toHttpUrlOrNull() ?: return null
        val license = LICENSE_URL_QUERY_KEYS.firstNotNullOfOrNull { key ->
            httpUrl.queryParameter(key)?.trim()?.takeIf { it.isNotEmpty() }
        } ?: return null
        val scheme = DRM_SCHEME_QUERY_KEYS.firstNotNullOfOrNull { key ->
            httpUrl.queryParameter(key)?.trim()?.takeIf { it.isNotEmpty() }
        }
        return DrmInfo(licenseUrl = license, scheme = scheme)
    }

    // trailer is used only when it is an absolute http(s) URL; a non-URL trailer such as "abc" is
    // ignored, not turned into a YouTube link.
    internal fun resolveVodTrailerUrl(
        trailer: String?,
        youtubeTrailer: String?,
        youtubeId: String?,
    ): String? {
        trailer?.trim()?.takeIf { it.isNotEmpty() }?.let { raw ->
            if (raw.startsWith("http://") || raw.startsWith("https://")) return raw
        }
        // youtube_trailer is preferred over youtube_id; the first non-blank of the two is used.
        val youtube = listOfNotNull(youtubeTrailer, youtubeId)
            .firstNotNullOfOrNull { value -> value.trim().takeIf { it.isNotEmpty() } }
            ?: return null
        return if (youtube.startsWith("http://") || youtube.startsWith("https://")) {
            youtube
        } else {
            "https://www.youtube.com/watch?v=$youtube"
        }
    }

    // Both fields are required strings; one entry missing either fails the whole live category
    // decode.
    @Serializable
    private data class LiveCategory(
        @SerialName("category_id") val categoryId: String,
        @SerialName("category_name") val categoryName: String,
    )

    // DTOs describe only the fields read; the Json instance ignores other keys.
    @Serializable
    private data class LiveStream(
        @SerialName("stream_id") val streamId: Int,
        val name: String,
        @SerialName("stream_icon") val icon: String? = null,
        @SerialName("category_id") val categoryId: String? = null,
        @SerialName("epg_channel_id") val epgChannelId: String? = null,
        @SerialName("is_adult") val isAdult: String? = null,
        @SerialName("drm_license_url") val drmLicenseUrl: String? = null,
        @SerialName("license_url") val licenseUrl: String? = null,
        @SerialName("drm_type") val drmType: String? = null,
        val encryption: String? = null,
        @SerialName("tv_archive") val tvArchive: kotlinx.serialization.json.JsonPrimitive? = null,
        @SerialName("tv_archive_duration") val tvArchiveDuration: kotlinx.serialization.json.JsonPrimitive? = null,
    )

    // Fields read for the VodItem mapping and the trailer and URL resolution above.
    @Serializable
    private data class VodStream(
        @SerialName("stream_id") val streamId: Int,
        val name: String,
        @SerialName("stream_icon") val icon: String? = null,
        @SerialName("category_id") val categoryId: String? = null,
        @SerialName("container_extension") val containerExtension: String? = null,
        val plot: String? = null,
        val rating: String? = null,
        @SerialName("is_adult") val isAdult: String? = null,
        val trailer: String? = null,
        @SerialName("youtube_trailer") val youtubeTrailer: String? = null,
        @SerialName("youtube_id") val youtubeId: String? = null,
    )

    @Serializable
    private data class SeriesStream(
        @SerialName("series_id") val seriesId: Int,
        val name: String,
        val cover: String? = null,
        @SerialName("category_id") val categoryId: String? = null,
        val plot: String? = null,
        @SerialName("is_adult") val isAdult: String? = null,
        @SerialName("last_modified") val lastModified: String? = null,
    )

    // episodes stays a raw object because its keys are season numbers, not fixed field names.
    @Serializable
    private data class SeriesInfoResponse(
        val episodes: JsonObject? = null,
    )

    // id is a required integer; it feeds both the episode id and the series playback path.
    @Serializable
    private data class SeriesEpisodeResponse(
        val id: Int,
        val title: String? = null,
        @SerialName("episode_num") val episodeNum: Int? = null,
        @SerialName("container_extension") val containerExtension: String? = null,
    )

    companion object {
        // Locale.US keeps the formatted digits ASCII on any device locale.
        private val CATCHUP_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
        // List order is priority order for parseDrmFromStreamUrl.
        private val LICENSE_URL_QUERY_KEYS = listOf(
            "license_url",
            "license_uri",
            "drm_license_url",
            "widevine_license_url",
            "drm_url",
        )
        private val DRM_SCHEME_QUERY_KEYS = listOf(
            "drm_type",
            "drm_scheme",
            "encryption",
        )

        // A series category has the same JSON fields as a VOD category, so parsing is delegated
        // and the result copied field by field.
        internal fun parseSeriesCategory(element: JsonElement): SeriesCategory? {
            val category = parseVodCategory(element) ?: return null
            return SeriesCategory(
                id = category.id,
                name = category.name,
                parentId = category.parentId,
                isCollection = category.isCollection,
            )
        }

        // Converts to VodCategory and back so both content types share one flag rule; all four
        // fields carry over unchanged.
        internal fun resolveSeriesCollectionFlags(categories: List<SeriesCategory>): List<SeriesCategory> =
            resolveVodCollectionFlags(
                categories.map {
                    VodCategory(id = it.id, name = it.name, parentId = it.parentId, isCollection = it.isCollection)
                },
            ).map {
                SeriesCategory(id = it.id, name = it.name, parentId = it.parentId, isCollection = it.isCollection)
            }

        internal fun parseVodCategory(element: JsonElement): VodCategory? {
            // Returns null for non-objects and for missing, null or blank id or name.
            val obj = element as? JsonObject ?: return null
            // jsonPrimitive throws IllegalArgumentException if the value is an object or array, so
            // such an entry aborts the whole category list.
            val id = obj["category_id"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() } ?: return null
            val name = obj["category_name"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() } ?: return null
            val parentId = parseVodCategoryParentId(obj["parent_id"])
            // Either is_collection or is_category being truthy marks the category as a collection.
            val isCollection = isTruthyJsonElement(obj["is_collection"]) || isTruthyJsonElement(obj["is_category"])
            return VodCategory(id = id, name = name, parentId = parentId, isCollection = isCollection)
        }

        internal fun parseVodCategoryParentId(value: JsonElement?): String? {
            val primitive = value?.jsonPrimitive ?: return null
            // Strings are kept as is; numbers go through intOrNull, so 1.5, booleans or JSON null
            // give no parent.
            val raw = if (primitive.isString) {
                primitive.content
            } else {
                primitive.intOrNull?.toString() ?: return null
            }
            // Example: 0 gives "0" and then null; " 12 " gives "12".
            return normalizeVodCategoryParentId(raw)
        }

        /** Blank values and "0" mean the category has no parent. */
        internal fun normalizeVodCategoryParentId(parentId: String?): String? {
            val value = parentId?.trim()?.takeIf { it.isNotBlank() } ?: return null
            // Only an exact "0" means no parent; "00" is kept as a parent id.
            return if (value == "0") null else value
        }

        /** Marks categories as collections when flagged or when other categories name them as parent. */
        internal fun resolveVodCollectionFlags(categories: List<VodCategory>): List<VodCategory> {
            // Example: A(id 1) and B(id 2, parent 1) give A marked as a collection; B keeps its
            // own flag. Parent ids matching no category have no effect, and only direct parent
            // references count.
            val childParentIds = categories.mapNotNull { it.parentId }.toSet()
            return categories.map { category ->
                if (!category.isCollection && category.id !in childParentIds) {
                    category
                } else {
                    category.copy(isCollection = true)
                }
            }
        }

        /** Accepts JSON booleans, non-zero numbers and "1"/"true" strings. */
        private fun isTruthyJsonElement(value: JsonElement?): Boolean {
            // JSON null falls through every check and returns false.
            val primitive = value?.jsonPrimitive ?: return false
            // booleanOrNull reads the text, so the string "true" also succeeds here,
            // case-sensitively.
            primitive.booleanOrNull?.let { return it }
            // intOrNull also parses string content, so the string "2" counts as true and "0" as
            // false before the string branch below.
            primitive.intOrNull?.let { return it != 0 }
            // Reached only for strings that are neither an integer nor exactly "true"/"false",
            // such as "True", matched here ignoring case.
            if (primitive.isString) {
                val content = primitive.content
                return content == "1" || content.equals("true", ignoreCase = true)
            }
            return false
        }
    }
}
