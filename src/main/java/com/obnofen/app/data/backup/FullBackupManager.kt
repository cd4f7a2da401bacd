/*
 * Builds a versioned snapshot of the local store plus the given playlists, and restores such a
 * snapshot into the store. build reads each section from LocalStore and converts per-profile
 * exports into shared backup DTOs. import decodes the raw text, checks the version, then applies
 * sections in blocks gated by version, so older backups only touch the sections their format
 * carries. In REPLACE mode several sections are cleared or reset before or instead of being
 * written, while MERGE leaves existing values in place when the backup section is absent or blank.
 * Profile data round-trips through the single-profile exporter's JSON and ProfileDataImporter, and
 * profiles are created before their data is imported and before the active profile is chosen.
 */
package com.obnofen.app.data.backup

import com.obnofen.app.data.local.LocalProfileEntity
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.RecordingEntity
import com.obnofen.app.data.local.ScheduledRecordingEntity
import com.obnofen.app.data.local.SeriesLinkRuleEntity
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.panel.UserPrefsSync
import com.obnofen.app.data.profile.ProfileDataExporter
import com.obnofen.app.data.profile.ProfileDataExporter.BookmarkDto
import com.obnofen.app.data.profile.ProfileDataExporter.FavoriteDto
import com.obnofen.app.data.profile.ProfileDataExporter.ProfileExportDto
import com.obnofen.app.data.profile.ProfileDataExporter.SmartZapDto
import com.obnofen.app.data.profile.ProfileDataExporter.WatchHistoryDto
import com.obnofen.app.data.profile.ProfileDataImporter
import com.obnofen.app.data.profile.ProfileImportMode
import com.obnofen.app.data.profile.ProfileImportSections
import com.obnofen.shared.backup.BackupBookmarkDto
import com.obnofen.shared.backup.BackupChannelCacheDto
import com.obnofen.shared.backup.BackupDto
import com.obnofen.shared.backup.BackupFavoriteDto
import com.obnofen.shared.backup.BackupProfileDataDto
import com.obnofen.shared.backup.BackupProfileMetaDto
import com.obnofen.shared.backup.BackupSmartZapDto
import com.obnofen.shared.backup.BackupWatchHistoryDto
import com.obnofen.shared.backup.FullBackupImportMode
import com.obnofen.shared.backup.FullBackupImportPreview
import com.obnofen.shared.backup.backupUnsupportedVersion
import com.obnofen.shared.backup.previewFullBackupImport
import com.obnofen.shared.panel.HealthSync
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.tmdb.TmdbCachePayload
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object FullBackupManager {

    /**
     * Stamps every snapshot as version 5, the highest version import accepts, so every section
     * written here is read back by one of import's version blocks.
     */
    suspend fun build(store: LocalStore, playlists: List<Playlist>): BackupDto {
        val profiles = store.listProfiles()
        // The active id is read once and passed to toBackupMeta, so each profile's isActive flag
        // in the backup follows this id rather than the entity's own flag.
        val activeId = store.getActiveProfileId()
        // Each profile is exported through ProfileDataExporter and then copied field by field into
        // the shared backup shape by toBackupProfileData.
        val profileData = profiles.map { profile ->
            ProfileDataExporter.buildExportDto(store, profile.id).toBackupProfileData()
        }
        return BackupDto(
            version = 5,
            playlists = playlists.toSharedPlaylists(),
            prefs = UserPrefsSync.collectLocal(store).toSharedPrefs(),
            exportedAt = exportTimestamp(),
            activeProfileId = activeId,
            profiles = profiles.map { toBackupMeta(it, activeId) },
            profileData = profileData,
            paritySettingsJson = AppParitySettings.encode(store.getParitySettings()),
            parentalPinHash = store.getParentalPinHashForBackup(),
            parentalBlockEnabled = store.isParentalBlockEnabled(),
            multiviewPresets = store.getMultiviewPresets(),
            defaultMultiviewPresetId = store.getDefaultMultiviewPresetId(),
            healthSyncJson = HealthSync.HealthStorePayload.encode(store.loadHealthPayload()),
            playlistDiffSyncPairs = store.getPlaylistDiffSyncPairs(),
            playlistDiffSyncLog = store.getPlaylistDiffSyncLog(),
            channelCaches = store.getAllChannelCaches().map {
                // Channel caches are copied with their original cachedAtMs, and import saves them
                // back unchanged per playlist.
                BackupChannelCacheDto(
                    playlistId = it.playlistId,
                    jsonPayload = it.jsonPayload,
                    cachedAtMs = it.cachedAtMs,
                )
            },
            tmdbCacheJson = TmdbCachePayload.encode(store.loadTmdbCache()),
            dvrRecordings = store.getRecordings().map { it.toShared() },
            scheduledRecordings = store.getScheduledRecordings().map { it.toShared() },
            seriesLinkRules = store.getSeriesLinkRules().map { it.toShared() },
            mergedPlaylistIds = store.getMergedPlaylistIds().toList(),
        )
    }

    /**
     * Unwraps previewResult, rethrowing its failure; callers that want the error as a value use
     * previewResult instead.
     */
    fun preview(raw: String): FullBackupImportPreview = previewResult(raw).getOrThrow()

    fun previewResult(raw: String): Result<FullBackupImportPreview> =
        previewFullBackupImport(raw)

    /**
     * Defaults to MERGE when no mode is given.
     */
    suspend fun import(
        store: LocalStore,
        raw: String,
        mode: FullBackupImportMode = FullBackupImportMode.MERGE,
    ) {
        // Decoding happens before any store write, so text that fails to decode leaves the store
        // as it was.
        val backup = BackupDto.decode(raw)
        // A version outside 1..5, for example 0 or 6, is handed to backupUnsupportedVersion before
        // anything is written.
        if (backup.version !in 1..5) {
            backupUnsupportedVersion()
        }
        // In REPLACE the stored playlists are first saved as an empty list, and the backup's
        // playlists are saved right after; in MERGE only the second save runs.
        if (mode == FullBackupImportMode.REPLACE) {
            store.savePlaylists(emptyList())
        }
        store.savePlaylists(backup.playlists.toAppPlaylists())
        UserPrefsSync.applyLocal(store, backup.prefs.toAppPrefs())

        // Each block restores only the sections present in the backup's format version.
        if (backup.version >= 2) {
            // Profiles are imported before the active-profile check below, so a profile that
            // exists only in the backup can be found by listProfiles and made active.
            importProfiles(store, backup, mode)
            if (backup.paritySettingsJson.isNotBlank()) {
                store.setParitySettings(AppParitySettings.decode(backup.paritySettingsJson))
            }
            // A null hash means the backup carries no parental PIN: MERGE keeps the current one
            // and REPLACE clears it. The block flag on the next step is written in both modes.
            val parentalPinHash = backup.parentalPinHash
            if (parentalPinHash != null) {
                store.restoreParentalPinHash(parentalPinHash)
            } else if (mode == FullBackupImportMode.REPLACE) {
                store.clearParentalPin()
            }
            store.setParentalBlockEnabled(backup.parentalBlockEnabled)
            // The active profile is switched only when the backup names one that now exists in the
            // store; a blank or unknown id leaves the current active profile as it was.
            if (backup.activeProfileId.isNotBlank() &&
                store.listProfiles().any { it.id == backup.activeProfileId }
            ) {
                store.setActiveProfile(backup.activeProfileId)
            }
        }
        if (backup.version >= 3) {
            // Multiview presets and the default preset id are overwritten in both modes, while the
            // health payload is only written when its JSON is non-blank.
            store.setMultiviewPresets(backup.multiviewPresets)
            store.setDefaultMultiviewPresetId(backup.defaultMultiviewPresetId)
            if (backup.healthSyncJson.isNotBlank()) {
                store.saveHealthPayload(
                    HealthSync.HealthStorePayload.decode(backup.healthSyncJson)
                )
            }
        }
        if (backup.version >= 4) {
            store.setPlaylistDiffSyncPairs(backup.playlistDiffSyncPairs)
            // The log is rebuilt only when the backup has entries. Entries are appended in reverse
            // list order, so for a backup list of x, y, z the store receives z, then y, then x.
            if (backup.playlistDiffSyncLog.isNotEmpty()) {
                store.clearPlaylistDiffSyncLog()
                backup.playlistDiffSyncLog.reversed().forEach {
                    store.appendPlaylistDiffSyncLogEntry(it)
                }
            }
            // Caches are saved per playlist without clearing existing ones, even in REPLACE.
            backup.channelCaches.forEach { cache ->
                store.saveChannelCache(
                    cache.playlistId,
                    cache.jsonPayload,
                    cache.cachedAtMs,
                )
            }
        }
        // Backups below version 5 stop here, so the TMDB cache, DVR data and merged playlist ids
        // stay untouched even in REPLACE.
        if (backup.version < 5) return

        // A blank TMDB JSON keeps the existing cache in MERGE, and in REPLACE resets it to an
        // empty TmdbCachePayload.
        if (backup.tmdbCacheJson.isNotBlank()) {
            store.saveTmdbCache(TmdbCachePayload.decode(backup.tmdbCacheJson))
        } else if (mode == FullBackupImportMode.REPLACE) {
            store.saveTmdbCache(TmdbCachePayload())
        }
        applyBackupDvrData(store, backup, mode)
        // An empty list in MERGE keeps the stored set, but in REPLACE it is written and clears the
        // set; duplicate ids collapse through toSet.
        if (backup.mergedPlaylistIds.isNotEmpty() || mode == FullBackupImportMode.REPLACE) {
            store.setMergedPlaylistIds(backup.mergedPlaylistIds.toSet())
        }
    }

    /**
     * In REPLACE every existing recording, scheduled recording and series-link rule is deleted by
     * id before the backup's entries are upserted; in MERGE the upserts run on top of what is
     * stored.
     */
    private suspend fun applyBackupDvrData(
        store: LocalStore,
        backup: BackupDto,
        mode: FullBackupImportMode,
    ) {
        if (mode == FullBackupImportMode.REPLACE) {
            store.getRecordings().forEach { store.deleteRecording(it.id) }
            store.getScheduledRecordings().forEach { store.deleteScheduledRecording(it.id) }
            store.getSeriesLinkRules().forEach { store.deleteSeriesLinkRule(it.id) }
        }
        backup.dvrRecordings.forEach { store.upsertRecording(RecordingEntity.fromShared(it)) }
        backup.scheduledRecordings.forEach {
            store.upsertScheduledRecording(ScheduledRecordingEntity.fromShared(it))
        }
        backup.seriesLinkRules.forEach { store.upsertSeriesLinkRule(SeriesLinkRuleEntity.fromShared(it)) }
    }

    /**
     * Restores profile metadata first and profile contents second, because each profile's data is
     * imported against a profileId that the metadata pass creates.
     */
    private suspend fun importProfiles(
        store: LocalStore,
        backup: BackupDto,
        mode: FullBackupImportMode,
    ) {
        // In REPLACE all profiles are cleared first, so only the backup's profiles remain
        // afterwards.
        if (mode == FullBackupImportMode.REPLACE && backup.version >= 2) {
            store.clearAllProfilesForBackup()
        }
        // A profile missing from the store is inserted with all its backup metadata, including
        // isActive and createdAtMs. An existing one only gets its name and avatar color updated,
        // plus its PIN when the backup has one, so a null pinHash keeps the stored PIN.
        for (meta in backup.profiles) {
            val existing = store.getProfile(meta.id)
            if (existing == null) {
                store.importProfile(
                    LocalProfileEntity(
                        id = meta.id,
                        name = meta.name,
                        isActive = meta.isActive,
                        avatarColor = meta.avatarColor,
                        createdAtMs = meta.createdAtMs,
                        pinHash = meta.pinHash,
                    ),
                )
            } else {
                store.updateProfile(meta.id, meta.name, meta.avatarColor)
                meta.pinHash?.let { store.importProfilePin(meta.id, it) }
            }
        }
        // One default ProfileImportSections instance is shared by every profile's import.
        val sections = ProfileImportSections()
        for (profileData in backup.profileData) {
            // Backup profile data is converted back into the single-profile export format and
            // encoded, so ProfileDataImporter applies it exactly as it would a standalone profile
            // export.
            val json = ProfileDataExporter.encodeToJson(toProfileExportDto(profileData))
            ProfileDataImporter.importProfileData(
                store = store,
                profileId = profileData.profileId,
                jsonString = json,
                mode = if (mode == FullBackupImportMode.REPLACE) {
                    ProfileImportMode.REPLACE
                } else {
                    ProfileImportMode.MERGE
                },
                sections = sections,
            )
        }
    }

    /**
     * isActive is true only for the profile whose id equals activeProfileId, so at most one
     * profile is flagged when ids are unique.
     */
    private fun toBackupMeta(
        profile: LocalProfileEntity,
        activeProfileId: String,
    ) = BackupProfileMetaDto(
        id = profile.id,
        name = profile.name,
        isActive = profile.id == activeProfileId,
        avatarColor = profile.avatarColor,
        createdAtMs = profile.createdAtMs,
        pinHash = profile.pinHash,
    )

    /**
     * A pure field copy from the profile export DTOs into their shared backup twins;
     * toProfileExportDto is its inverse, so a field added on one side must be added on both.
     */
    private fun ProfileExportDto.toBackupProfileData() = BackupProfileDataDto(
        profileId = profileId,
        profileName = profileName,
        favorites = favorites.map {
            // Positional arguments follow the order playlistId, channelId, channelName, addedAt,
            // which the inverse mapping in toProfileExportDto repeats.
            BackupFavoriteDto(it.playlistId, it.channelId, it.channelName, it.addedAt)
        },
        watchHistory = watchHistory.map {
            BackupWatchHistoryDto(
                id = it.id,
                playlistId = it.playlistId,
                channelId = it.channelId,
                contentId = it.contentId,
                contentType = it.contentType,
                title = it.title,
                watchedAtMs = it.watchedAtMs,
            )
        },
        bookmarks = bookmarks.map {
            BackupBookmarkDto(
                id = it.id,
                contentType = it.contentType,
                playlistId = it.playlistId,
                contentId = it.contentId,
                title = it.title,
                positionMs = it.positionMs,
                durationMs = it.durationMs,
                channelId = it.channelId,
                programStartMs = it.programStartMs,
                createdAtMs = it.createdAtMs,
            )
        },
        smartZapHints = smartZapHints.map {
            BackupSmartZapDto(
                playlistId = it.playlistId,
                channelId = it.channelId,
                channelName = it.channelName,
                hourOfDay = it.hourOfDay,
                tuneCount = it.tuneCount,
                lastTunedMs = it.lastTunedMs,
            )
        },
    )

    /**
     * version is fixed at 1 and exportedAt is the current time, not the original export
     * time.
     */
    private fun toProfileExportDto(backup: BackupProfileDataDto): ProfileExportDto =
        ProfileExportDto(
            version = 1,
            profileId = backup.profileId,
            profileName = backup.profileName,
            exportedAt = exportTimestamp(),
            favorites = backup.favorites.map {
                // Same positional order as in toBackupProfileData, so the two favorite mappings
                // stay symmetric.
                FavoriteDto(it.playlistId, it.channelId, it.channelName, it.addedAt)
            },
            watchHistory = backup.watchHistory.map {
                WatchHistoryDto(
                    id = it.id,
                    playlistId = it.playlistId,
                    channelId = it.channelId,
                    contentId = it.contentId,
                    contentType = it.contentType,
                    title = it.title,
                    watchedAtMs = it.watchedAtMs,
                )
            },
            bookmarks = backup.bookmarks.map {
                BookmarkDto(
                    id = it.id,
                    contentType = it.contentType,
                    playlistId = it.playlistId,
                    contentId = it.contentId,
                    title = it.title,
                    positionMs = it.positionMs,
                    durationMs = it.durationMs,
                    channelId = it.channelId,
                    programStartMs = it.programStartMs,
                    createdAtMs = it.createdAtMs,
                )
            },
            smartZapHints = backup.smartZapHints.map {
                SmartZapDto(
                    playlistId = it.playlistId,
                    channelId = it.channelId,
                    channelName = it.channelName,
                    hourOfDay = it.hourOfDay,
                    tuneCount = it.tuneCount,
                    lastTunedMs = it.lastTunedMs,
                )
            },
        )

    /**
     * Formats the current time in UTC to whole seconds with a literal Z suffix. Locale.US keeps
     * the digits ASCII whatever the device locale, and a new formatter is created on every call,
     * so no SimpleDateFormat instance is shared between calls.
     */
    private fun exportTimestamp(): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date())
    }
}
