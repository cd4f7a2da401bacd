/*
 * Holds a desktop profile's exportable data and converts it to and from the shared backup record.
 * Export maps favorites into backup favorites, passes watch history and bookmarks through
 * unchanged, and merges this profile's smart zap hints with any extra hints. Import works the
 * other way. Channel prefs, group prefs, hidden bouquets and the kids profile are not carried in
 * either direction, so an imported profile has them at their defaults.
 */
package com.obnofen.shared.profile

import com.obnofen.shared.backup.BackupBookmarkDto
import com.obnofen.shared.backup.BackupFavoriteDto
import com.obnofen.shared.backup.BackupProfileDataDto
import com.obnofen.shared.backup.BackupSmartZapDto
import com.obnofen.shared.backup.BackupWatchHistoryDto
import com.obnofen.shared.panel.UserPrefsSync
import kotlinx.serialization.Serializable

/** Desktop-owned model for exportable profile data. */
@Serializable
data class DesktopProfileData(
    val favorites: List<UserPrefsSync.FavoriteDto> = emptyList(),
    val channelPrefs: List<UserPrefsSync.ChannelPrefDto> = emptyList(),
    val groupPrefs: List<UserPrefsSync.GroupPrefDto> = emptyList(),
    val hiddenBouquets: List<UserPrefsSync.HiddenBouquetDto> = emptyList(),
    val kidsProfile: UserPrefsSync.KidsProfileDto = UserPrefsSync.KidsProfileDto(),
    val watchHistory: List<BackupWatchHistoryDto> = emptyList(),
    val bookmarks: List<BackupBookmarkDto> = emptyList(),
    val smartZapHints: List<BackupSmartZapDto> = emptyList(),
) {
    /**
     * Build the shared backup payload for this profile.
     * Only the BackupProfileDataDto schema is filled; desktop-only prefs are not included.
     */
    fun toBackupProfileDataDto(
        profileId: String,
        profileName: String = "",
        extraSmartZapHints: List<BackupSmartZapDto> = emptyList(),
    ): BackupProfileDataDto = BackupProfileDataDto(
        profileId = profileId,
        profileName = profileName,
        favorites = favorites.map { BackupFavoriteDto(it.playlistId, it.channelId, it.channelName, it.addedAt) },
        watchHistory = watchHistory,
        bookmarks = bookmarks,
        smartZapHints = mergeSmartZapHints(smartZapHints, extraSmartZapHints),
    )

    companion object {
        fun fromBackupProfileDataDto(data: BackupProfileDataDto): DesktopProfileData = DesktopProfileData(
            favorites = data.favorites.map {
                // Each favorite takes the profile id of the whole backup record.
                UserPrefsSync.FavoriteDto(
                    profileId = data.profileId,
                    playlistId = it.playlistId,
                    channelId = it.channelId,
                    channelName = it.channelName,
                    addedAt = it.addedAt,
                )
            },
            watchHistory = data.watchHistory,
            bookmarks = data.bookmarks,
            smartZapHints = data.smartZapHints,
        )

        /** Hints from [right] replace those from [left] with the same key unless they were tuned earlier. */
        fun mergeSmartZapHints(
            left: List<BackupSmartZapDto>,
            right: List<BackupSmartZapDto>,
        ): List<BackupSmartZapDto> {
            // The linked map keeps the order in which keys were first inserted. Left hints come
            // first, and new keys from right are appended after them. A replaced key keeps its
            // original position.
            val merged = linkedMapOf<String, BackupSmartZapDto>()
            // If left contains duplicate keys, the last one wins.
            left.forEach { hint ->
                merged[smartZapKey(hint)] = hint
            }
            right.forEach { hint ->
                val key = smartZapKey(hint)
                val current = merged[key]
                // A tie in lastTunedMs goes to right. For example, if current has 500 and hint has
                // 400, current is kept; if hint also has 500, hint replaces it.
                merged[key] = if (current != null && hint.lastTunedMs < current.lastTunedMs) current else hint
            }
            return merged.values.toList()
        }

        // The key includes hourOfDay, so the same channel at hours 8 and 20 gives two separate
        // entries, such as "p1:c7:8" and "p1:c7:20".
        private fun smartZapKey(hint: BackupSmartZapDto): String = "${hint.playlistId}:${hint.channelId}:${hint.hourOfDay}"
    }
}
