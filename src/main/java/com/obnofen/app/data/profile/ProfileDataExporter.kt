/*
 * Builds a versioned JSON snapshot of one profile's locally stored data. export reads the profile
 * name and four lists from the store, maps each entity to a serializable DTO, empties any section
 * the caller switched off, then encodes the result. The store-free buildExportDto overload and
 * encodeToJson let a caller assemble and encode a snapshot from lists it already holds. Enum
 * values are written as their constant names and time values as Long fields.
 */
package com.obnofen.app.data.profile

import com.obnofen.app.data.local.BookmarkContentType
import com.obnofen.app.data.local.FavoriteEntity
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.PlaybackBookmarkEntity
import com.obnofen.app.data.local.SmartZapEntity
import com.obnofen.app.data.local.WatchHistoryEntity
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Exports a local profile's data to a sharable JSON snapshot.
 *
 * Scope is limited to data the user has accumulated locally:
 * favorites, watch history, bookmarks and smart-zap hints. Timeshift
 * bookmarks are never included.
 */
object ProfileDataExporter {
    /**
     * Written into every snapshot's version field, and used as the default when a decoded snapshot
     * lacks one.
     */
    private const val VERSION = 1

    /**
     * encodeDefaults writes fields even when they equal their defaults, such as empty lists and
     * version. explicitNulls = false omits null optional fields like channelId instead of writing
     * null. ignoreUnknownKeys only affects decoding with this instance.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }

    suspend fun export(
        store: LocalStore,
        profileId: String,
        sections: ProfileExportSections = ProfileExportSections()
    ): String {
        // Every section is read from the store even when disabled, because filtering happens only
        // afterwards.
        val dto = buildExportDto(store, profileId)
        val filtered = dto.filterSections(sections)
        return encodeToJson(filtered)
    }

    /**
     * A disabled section becomes an empty list rather than being dropped, so with encodeDefaults
     * it still appears as [] in the JSON. Profile id, name, version and timestamp are always kept.
     */
    internal fun ProfileExportDto.filterSections(
        sections: ProfileExportSections
    ): ProfileExportDto = copy(
        favorites = if (sections.exportFavorites) favorites else emptyList(),
        watchHistory = if (sections.exportWatchHistory) watchHistory else emptyList(),
        bookmarks = if (sections.exportBookmarks) bookmarks else emptyList(),
        smartZapHints = if (sections.exportSmartZapHints) smartZapHints else emptyList()
    )

    suspend fun buildExportDto(
        store: LocalStore,
        profileId: String
    ): ProfileExportDto {
        // An unknown profileId yields an empty name rather than an error, and the lists below are
        // still queried with that id.
        val profileName = store.listProfiles().firstOrNull { it.id == profileId }?.name ?: ""
        val favorites = store.getFavorites(profileId)
        val watchHistory = store.getWatchHistory(profileId)
        // Only TIMESHIFT_BUFFER bookmarks are removed; every other content type passes through
        // unchanged.
        val bookmarks = store.getPlaybackBookmarks(profileId)
            .filter { it.contentType != BookmarkContentType.TIMESHIFT_BUFFER }
        val smartZapHints = store.getSmartZapHints(profileId)
        // The export timestamp is taken after all store reads have finished.
        return buildExportDto(
            profileId = profileId,
            profileName = profileName,
            favorites = favorites,
            watchHistory = watchHistory,
            bookmarks = bookmarks,
            smartZapHints = smartZapHints,
            exportedAt = exportTimestamp()
        )
    }

    /**
     * Input order is kept as given, with no sorting or deduplication. The default exportedAt is
     * computed at call time.
     */
    fun buildExportDto(
        profileId: String,
        profileName: String,
        favorites: List<FavoriteEntity>,
        watchHistory: List<WatchHistoryEntity>,
        bookmarks: List<PlaybackBookmarkEntity>,
        smartZapHints: List<SmartZapEntity>,
        exportedAt: String = exportTimestamp()
    ): ProfileExportDto {
        return ProfileExportDto(
            version = VERSION,
            profileId = profileId,
            profileName = profileName,
            exportedAt = exportedAt,
            favorites = favorites.map { favoriteToDto(it) },
            watchHistory = watchHistory.map { watchHistoryToDto(it) },
            bookmarks = bookmarks.map { bookmarkToDto(it) },
            smartZapHints = smartZapHints.map { smartZapToDto(it) }
        )
    }

    fun encodeToJson(dto: ProfileExportDto): String =
        json.encodeToString(ProfileExportDto.serializer(), dto)

    private fun favoriteToDto(entity: FavoriteEntity) = FavoriteDto(
        playlistId = entity.playlistId,
        channelId = entity.channelId,
        channelName = entity.channelName,
        addedAt = entity.addedAt
    )

    /**
     * contentType is stored by enum constant name, so renaming a constant changes the exported
     * string.
     */
    private fun watchHistoryToDto(entity: WatchHistoryEntity) = WatchHistoryDto(
        id = entity.id,
        playlistId = entity.playlistId,
        channelId = entity.channelId,
        contentId = entity.contentId,
        contentType = entity.contentType.name,
        title = entity.title,
        watchedAtMs = entity.watchedAtMs
    )

    private fun bookmarkToDto(entity: PlaybackBookmarkEntity) = BookmarkDto(
        id = entity.id,
        contentType = entity.contentType.name,
        playlistId = entity.playlistId,
        contentId = entity.contentId,
        title = entity.title,
        positionMs = entity.positionMs,
        durationMs = entity.durationMs,
        channelId = entity.channelId,
        programStartMs = entity.programStartMs,
        createdAtMs = entity.createdAtMs
    )

    private fun smartZapToDto(entity: SmartZapEntity) = SmartZapDto(
        playlistId = entity.playlistId,
        channelId = entity.channelId,
        channelName = entity.channelName,
        hourOfDay = entity.hourOfDay,
        tuneCount = entity.tuneCount,
        lastTunedMs = entity.lastTunedMs
    )

    /**
     * A new formatter is built per call, so no SimpleDateFormat instance is shared between
     * threads. The output is UTC to whole seconds, with a literal Z suffix.
     */
    private fun exportTimestamp(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())

    /**
     * Because of the defaults, only profileId is required when decoding a snapshot.
     */
    @Serializable
    data class ProfileExportDto(
        val version: Int = VERSION,
        val profileId: String,
        val profileName: String = "",
        val exportedAt: String = "",
        val favorites: List<FavoriteDto> = emptyList(),
        val watchHistory: List<WatchHistoryDto> = emptyList(),
        val bookmarks: List<BookmarkDto> = emptyList(),
        val smartZapHints: List<SmartZapDto> = emptyList()
    )

    @Serializable
    data class FavoriteDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val addedAt: Long = 0L
    )

    /**
     * channelId and contentId are left out of the JSON when null.
     */
    @Serializable
    data class WatchHistoryDto(
        val id: String,
        val playlistId: String,
        val channelId: String? = null,
        val contentId: String? = null,
        val contentType: String,
        val title: String,
        val watchedAtMs: Long
    )

    /**
     * Only channelId and programStartMs are optional; every other field must be present to decode.
     */
    @Serializable
    data class BookmarkDto(
        val id: String,
        val contentType: String,
        val playlistId: String,
        val contentId: String,
        val title: String,
        val positionMs: Long,
        val durationMs: Long,
        val channelId: String? = null,
        val programStartMs: Long? = null,
        val createdAtMs: Long
    )

    /**
     * Missing hour, count or time values decode as zero.
     */
    @Serializable
    data class SmartZapDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val hourOfDay: Int = 0,
        val tuneCount: Int = 0,
        val lastTunedMs: Long = 0L
    )
}
