/*
 * Decodes raw backup text, checks its version, and counts what each section holds to build a
 * FullBackupImportPreview.
 */
package com.obnofen.shared.backup

import com.obnofen.shared.epg.countChannelEpgOverridesInBackup
import com.obnofen.shared.tmdb.TmdbCachePayload

/**
 * runCatching turns any exception raised in the body, including a failed nested decode, into a
 * failed Result.
 */
fun previewFullBackupImport(raw: String): Result<FullBackupImportPreview> = runCatching {
    // Any exception from decoding is swapped for the result of backupInvalidFile().
    val b = try { BackupDto.decode(raw) } catch (_: Exception) { backupInvalidFile() }
    // Only versions 1 through 5 inclusive pass, so 0 or 6 goes to backupUnsupportedVersion().
    if (b.version !in 1..5) backupUnsupportedVersion()
    // The favorites, bookmarks and history counts are summed over every profileData entry (3 and 4
    // favorites give 7), and blank or null strings count as absent.
    FullBackupImportPreview(
        version = b.version,
        playlistsCount = b.playlists.size,
        profilesCount = b.profiles.size,
        profileDataCount = b.profileData.size,
        favoritesCount = b.profileData.sumOf { it.favorites.size },
        bookmarksCount = b.profileData.sumOf { it.bookmarks.size },
        watchHistoryCount = b.profileData.sumOf { it.watchHistory.size },
        hasParitySettings = b.paritySettingsJson.isNotBlank(),
        hasParentalPin = !b.parentalPinHash.isNullOrBlank(),
        exportedAt = b.exportedAt,
        multiviewPresetsCount = b.multiviewPresets.size,
        hasHealthSync = b.healthSyncJson.isNotBlank(),
        playlistDiffSyncPairsCount = b.playlistDiffSyncPairs.size,
        channelCachesCount = b.channelCaches.size,
        tmdbCacheEntriesCount = TmdbCachePayload.decode(b.tmdbCacheJson).entries.size,
        dvrRecordingsCount = b.dvrRecordings.size,
        scheduledRecordingsCount = b.scheduledRecordings.size,
        seriesLinkRulesCount = b.seriesLinkRules.size,
        mergedPlaylistIdsCount = b.mergedPlaylistIds.size,
        channelEpgOverridesCount = countChannelEpgOverridesInBackup(b.prefs.channelOverrides),
    )
}
