/*
 * Reads a JSON profile export, checks that it is a version this code accepts, and turns its
 * favorites, watch history, playback bookmarks and smart-zap hints into local entities stamped
 * with the caller's profile id. Previewing and importing both take the same path:
 * parseAndValidate, then toMergeEntities, then filterSections. Previewing then counts the entities
 * and conflicts in computePreview. Importing, in REPLACE mode, first clears the selected sections
 * and then writes each entity through mergeIntoStore. The public entry points wrap a LocalStore in
 * LocalStoreImportTarget, and the internal overloads take any ProfileImportTarget. The only shared
 * state is the immutable Json configuration.
 */
package com.obnofen.app.data.profile

import com.obnofen.app.data.local.BookmarkContentType
import com.obnofen.app.data.local.FavoriteEntity
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.PlaybackBookmarkEntity
import com.obnofen.app.data.local.SmartZapEntity
import com.obnofen.app.data.local.WatchHistoryContentType
import com.obnofen.app.data.local.WatchHistoryEntity
import com.obnofen.app.data.profile.ProfileDataExporter.ProfileExportDto
import com.obnofen.shared.profile.profileImportInvalidFile
import com.obnofen.shared.profile.profileImportUnsupportedVersion
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object ProfileDataImporter {
    /**
     * Unknown keys are skipped, so an export carrying extra fields still decodes. With
     * explicitNulls off, a nullable property whose key is missing is read as null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Any exception thrown while decoding, whether from malformed JSON or from a missing required
     * field, is reported through profileImportInvalidFile() instead of reaching the caller.
     */
    fun parseExportDto(jsonString: String): ProfileExportDto =
        try {
            json.decodeFromString<ProfileExportDto>(jsonString)
        } catch (_: Exception) {
            profileImportInvalidFile()
        }

    internal fun parseAndValidate(jsonString: String): ProfileExportDto {
        val dto = parseExportDto(jsonString)
        // The version is checked only after decoding succeeds, so a malformed file is reported as
        // invalid rather than unsupported. Only version 1 passes, so an export with version 0 or 2
        // is rejected.
        if (dto.version != 1) {
            profileImportUnsupportedVersion()
        }
        return dto
    }

    /**
     * Holds the four entity lists exactly as they will be counted or written.
     */
    data class ProfileMergeEntities(
        val favorites: List<FavoriteEntity>,
        val watchHistory: List<WatchHistoryEntity>,
        val bookmarks: List<PlaybackBookmarkEntity>,
        val smartZapHints: List<SmartZapEntity>,
    )

    /**
     * Every entity gets the profileId passed in here, which lets an export be loaded under any
     * profile. An unknown content type name stops the conversion, and this happens before any
     * delete or write.
     */
    internal fun toMergeEntities(
        profileId: String,
        dto: ProfileExportDto,
    ): ProfileMergeEntities {
        val favorites = dto.favorites.map { item ->
            FavoriteEntity(
                profileId = profileId,
                channelId = item.channelId,
                playlistId = item.playlistId,
                channelName = item.channelName,
                addedAt = item.addedAt,
            )
        }
        /**
         * The exported id is kept, and MERGE conflict counting matches history entries against
         * existing ones by this id.
         */
        val history = dto.watchHistory.map { item ->
            WatchHistoryEntity(
                id = item.id,
                profileId = profileId,
                playlistId = item.playlistId,
                channelId = item.channelId,
                contentId = item.contentId,
                contentType = parseWatchHistoryContentType(item.contentType),
                title = item.title,
                watchedAtMs = item.watchedAtMs,
            )
        }
        /**
         * Bookmarks also keep their exported id, which is their conflict key.
         */
        val bookmarks = dto.bookmarks.map { item ->
            PlaybackBookmarkEntity(
                id = item.id,
                profileId = profileId,
                contentType = parseBookmarkContentType(item.contentType),
                playlistId = item.playlistId,
                contentId = item.contentId,
                title = item.title,
                positionMs = item.positionMs,
                durationMs = item.durationMs,
                channelId = item.channelId,
                programStartMs = item.programStartMs,
                createdAtMs = item.createdAtMs,
            )
        }
        /**
         * Hints have no id; conflicts are matched on playlist, channel and hour of day.
         */
        val hints = dto.smartZapHints.map { item ->
            SmartZapEntity(
                profileId = profileId,
                playlistId = item.playlistId,
                channelId = item.channelId,
                channelName = item.channelName,
                hourOfDay = item.hourOfDay,
                tuneCount = item.tuneCount,
                lastTunedMs = item.lastTunedMs,
            )
        }
        return ProfileMergeEntities(
            favorites = favorites,
            watchHistory = history,
            bookmarks = bookmarks,
            smartZapHints = hints,
        )
    }

    /**
     * Public entry point: it wraps the store in LocalStoreImportTarget and otherwise behaves like
     * the internal overload.
     */
    suspend fun preview(
        store: LocalStore,
        profileId: String,
        jsonString: String,
        mode: ProfileImportMode,
        sections: ProfileImportSections = ProfileImportSections(),
    ): ProfileImportPreview = preview(
        target = LocalStoreImportTarget(store),
        profileId = profileId,
        jsonString = jsonString,
        mode = mode,
        sections = sections,
    )

    internal suspend fun preview(
        target: ProfileImportTarget,
        profileId: String,
        jsonString: String,
        mode: ProfileImportMode,
        sections: ProfileImportSections = ProfileImportSections(),
    ): ProfileImportPreview {
        val dto = parseAndValidate(jsonString)
        // Sections are filtered before counting, so a section that is not selected reports zero
        // items and zero conflicts.
        val entities = toMergeEntities(profileId, dto).filterSections(sections)
        return computePreview(target, profileId, entities, mode, sections)
    }

    internal suspend fun computePreview(
        target: ProfileImportTarget,
        profileId: String,
        entities: ProfileMergeEntities,
        mode: ProfileImportMode,
        sections: ProfileImportSections = ProfileImportSections(),
    ): ProfileImportPreview {
        // All four existing lists are read whatever the mode or the selected sections, but only
        // the parts the mode needs are used.
        val existingFavorites = target.getFavorites(profileId)
        val existingHistory = target.getWatchHistory(profileId)
        val existingBookmarks = target.getPlaybackBookmarks(profileId)
        val existingHints = target.getSmartZapHints(profileId)
        val conflicts = when (mode) {
            ProfileImportMode.MERGE -> {
                // Each key uses the fields that identify a row in the store: favorites are deleted
                // by playlist and channel, history and bookmarks by id.
                val favoriteKeys = existingFavorites.map { it.playlistId to it.channelId }.toSet()
                val historyIds = existingHistory.map { it.id }.toSet()
                val bookmarkIds = existingBookmarks.map { it.id }.toSet()
                val hintKeys = existingHints.map { Triple(it.playlistId, it.channelId, it.hourOfDay) }.toSet()
                // MERGE counts incoming items whose key already exists. With existing favorites
                // (p1,c1) and (p1,c2) and incoming (p1,c1) and (p2,c1), one conflict is counted;
                // an incoming duplicate is counted once per copy.
                entities.favorites.count { favoriteKeys.contains(it.playlistId to it.channelId) } +
                    entities.watchHistory.count { historyIds.contains(it.id) } +
                    entities.bookmarks.count { bookmarkIds.contains(it.id) } +
                    entities.smartZapHints.count { hintKeys.contains(Triple(it.playlistId, it.channelId, it.hourOfDay)) }
            }

            // REPLACE counts the existing rows the clear step would delete, only in selected
            // sections. With 5 history entries and 3 bookmarks and bookmarks deselected, the count
            // is 5.
            ProfileImportMode.REPLACE -> {
                (if (sections.importFavorites) existingFavorites.size else 0) +
                    (if (sections.importWatchHistory) existingHistory.size else 0) +
                    (if (sections.importBookmarks) existingBookmarks.size else 0) +
                    (if (sections.importSmartZapHints) existingHints.size else 0)
            }
        }
        // The item counts are the filtered incoming sizes, not what the store will hold afterward.
        return ProfileImportPreview(
            favoritesCount = entities.favorites.size,
            bookmarksCount = entities.bookmarks.size,
            watchHistoryCount = entities.watchHistory.size,
            smartZapHintsCount = entities.smartZapHints.size,
            conflictsCount = conflicts,
        )
    }

    /**
     * Public import defaults to MERGE; the internal overload makes the caller choose a mode.
     */
    suspend fun importProfileData(
        store: LocalStore,
        profileId: String,
        jsonString: String,
        mode: ProfileImportMode = ProfileImportMode.MERGE,
        sections: ProfileImportSections = ProfileImportSections(),
    ) {
        importProfileData(
            target = LocalStoreImportTarget(store),
            profileId = profileId,
            jsonString = jsonString,
            mode = mode,
            sections = sections,
        )
    }

    internal suspend fun importProfileData(
        target: ProfileImportTarget,
        profileId: String,
        jsonString: String,
        mode: ProfileImportMode,
        sections: ProfileImportSections = ProfileImportSections(),
    ) {
        // The whole file is parsed and converted before anything is deleted, so an invalid file or
        // an unknown content type leaves existing data as it was.
        val dto = parseAndValidate(jsonString)
        val entities = toMergeEntities(profileId, dto).filterSections(sections)
        // Clearing happens before the merge so that the imported rows are not removed by it;
        // sections that are not selected are neither cleared nor written.
        if (mode == ProfileImportMode.REPLACE) {
            clearProfileImportData(target, profileId, sections)
        }
        mergeIntoStore(target, entities)
    }

    /**
     * Deletes, for each selected section, the rows currently listed for the profile: row by row
     * for favorites, history and bookmarks, and with one bulk call for smart-zap hints.
     */
    internal suspend fun clearProfileImportData(
        target: ProfileImportTarget,
        profileId: String,
        sections: ProfileImportSections = ProfileImportSections(),
    ) {
        if (sections.importFavorites) {
            target.getFavorites(profileId).forEach { favorite ->
                target.deleteFavorite(favorite.playlistId, favorite.channelId, profileId)
            }
        }
        if (sections.importWatchHistory) {
            target.getWatchHistory(profileId).forEach { entry ->
                target.deleteWatchHistory(entry.id)
            }
        }
        if (sections.importBookmarks) {
            target.getPlaybackBookmarks(profileId).forEach { bookmark ->
                target.deletePlaybackBookmark(bookmark.id)
            }
        }
        if (sections.importSmartZapHints) {
            target.deleteAllSmartZapHints(profileId)
        }
    }

    /**
     * A deselected section becomes an empty list, so the preview counts and mergeIntoStore both
     * skip it without checking the flags again.
     */
    internal fun ProfileMergeEntities.filterSections(sections: ProfileImportSections): ProfileMergeEntities =
        ProfileMergeEntities(
            favorites = if (sections.importFavorites) favorites else emptyList(),
            watchHistory = if (sections.importWatchHistory) watchHistory else emptyList(),
            bookmarks = if (sections.importBookmarks) bookmarks else emptyList(),
            smartZapHints = if (sections.importSmartZapHints) smartZapHints else emptyList(),
        )

    /**
     * Writes each item with its own call, section by section in a fixed order. Whether an existing
     * key is overwritten or added to is decided by the target method.
     */
    private suspend fun mergeIntoStore(
        target: ProfileImportTarget,
        entities: ProfileMergeEntities,
    ) {
        entities.favorites.forEach { target.upsertFavoriteEntity(it) }
        entities.watchHistory.forEach { target.recordWatchHistory(it) }
        entities.bookmarks.forEach { target.upsertPlaybackBookmark(it) }
        entities.smartZapHints.forEach { target.appendSmartZapHint(it) }
    }

    /**
     * Matches the exported text against the enum constant names exactly and with case, so a name
     * that differs only in letter case is rejected as an invalid file.
     */
    private fun parseWatchHistoryContentType(raw: String): WatchHistoryContentType =
        WatchHistoryContentType.entries.firstOrNull { it.name == raw }
            ?: profileImportInvalidFile()

    private fun parseBookmarkContentType(raw: String): BookmarkContentType =
        BookmarkContentType.entries.firstOrNull { it.name == raw }
            ?: profileImportInvalidFile()

    /**
     * Declares the reads, deletes and writes an import needs, so the internal preview and import
     * can run against a target other than LocalStore.
     */
    internal interface ProfileImportTarget {
        suspend fun getFavorites(profileId: String): List<FavoriteEntity>
        suspend fun deleteFavorite(playlistId: String, channelId: String, profileId: String)
        suspend fun getWatchHistory(profileId: String): List<WatchHistoryEntity>
        suspend fun deleteWatchHistory(id: String)
        suspend fun getPlaybackBookmarks(profileId: String): List<PlaybackBookmarkEntity>
        suspend fun deletePlaybackBookmark(id: String)
        suspend fun getSmartZapHints(profileId: String): List<SmartZapEntity>
        suspend fun deleteAllSmartZapHints(profileId: String)
        suspend fun upsertFavoriteEntity(item: FavoriteEntity)
        suspend fun recordWatchHistory(item: WatchHistoryEntity)
        suspend fun upsertPlaybackBookmark(item: PlaybackBookmarkEntity)
        suspend fun appendSmartZapHint(item: SmartZapEntity)
    }

    /**
     * Passes each call straight through to the wrapped LocalStore with the same arguments.
     */
    private class LocalStoreImportTarget(
        private val store: LocalStore,
    ) : ProfileImportTarget {

        override suspend fun getFavorites(profileId: String): List<FavoriteEntity> =
            store.getFavorites(profileId)

        override suspend fun deleteFavorite(playlistId: String, channelId: String, profileId: String) =
            store.deleteFavorite(playlistId, channelId, profileId)

        override suspend fun getWatchHistory(profileId: String): List<WatchHistoryEntity> =
            store.getWatchHistory(profileId)

        override suspend fun deleteWatchHistory(id: String) = store.deleteWatchHistory(id)

        override suspend fun getPlaybackBookmarks(profileId: String): List<PlaybackBookmarkEntity> =
            store.getPlaybackBookmarks(profileId)

        override suspend fun deletePlaybackBookmark(id: String) = store.deletePlaybackBookmark(id)

        override suspend fun getSmartZapHints(profileId: String): List<SmartZapEntity> =
            store.getSmartZapHints(profileId)

        override suspend fun deleteAllSmartZapHints(profileId: String) =
            store.deleteAllSmartZapHints(profileId)

        override suspend fun upsertFavoriteEntity(item: FavoriteEntity) =
            store.upsertFavoriteEntity(item)

        override suspend fun recordWatchHistory(item: WatchHistoryEntity) =
            store.recordWatchHistory(item)

        override suspend fun upsertPlaybackBookmark(item: PlaybackBookmarkEntity) =
            store.upsertPlaybackBookmark(item)

        override suspend fun appendSmartZapHint(item: SmartZapEntity) =
            store.appendSmartZapHint(item)
    }
}
