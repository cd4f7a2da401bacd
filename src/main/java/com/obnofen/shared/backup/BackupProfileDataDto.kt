/*
 * Holds one profile's backed-up favorites, watch history, bookmarks and smart zap hints for
 * kotlinx serialization.
 */
package com.obnofen.shared.backup

import kotlinx.serialization.Serializable

/**
 * Decoding needs only profileId; absent fields take their empty defaults.
 */
@Serializable
data class BackupProfileDataDto(
    val profileId: String,
    val profileName: String = "",
    val favorites: List<BackupFavoriteDto> = emptyList(),
    val watchHistory: List<BackupWatchHistoryDto> = emptyList(),
    val bookmarks: List<BackupBookmarkDto> = emptyList(),
    val smartZapHints: List<BackupSmartZapDto> = emptyList()
)
