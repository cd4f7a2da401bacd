/*
 * Holds a read-only summary of a backup's contents, as counts of entries per section plus flags
 * for whether some optional sections are present.
 */
package com.obnofen.shared.backup

/**
 * The fields after exportedAt default to 0 or false, so a caller that leaves them out reports none
 * of those items.
 */
data class FullBackupImportPreview(
    val version: Int,
    val playlistsCount: Int,
    val profilesCount: Int,
    val profileDataCount: Int,
    val favoritesCount: Int,
    val bookmarksCount: Int,
    val watchHistoryCount: Int,
    val hasParitySettings: Boolean,
    val hasParentalPin: Boolean,
    val exportedAt: String,
    val multiviewPresetsCount: Int = 0,
    val hasHealthSync: Boolean = false,
    val playlistDiffSyncPairsCount: Int = 0,
    val channelCachesCount: Int = 0,
    val tmdbCacheEntriesCount: Int = 0,
    val dvrRecordingsCount: Int = 0,
    val scheduledRecordingsCount: Int = 0,
    val seriesLinkRulesCount: Int = 0,
    val mergedPlaylistIdsCount: Int = 0,
    val channelEpgOverridesCount: Int = 0,
)
