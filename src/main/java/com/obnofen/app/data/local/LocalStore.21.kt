package com.obnofen.app.data.local

import com.obnofen.app.data.profile.ProfileDataExporter
import com.obnofen.shared.backup.BackupBookmarkDto
import com.obnofen.shared.backup.BackupFavoriteDto
import com.obnofen.shared.backup.BackupProfileDataDto
import com.obnofen.shared.backup.BackupSmartZapDto
import com.obnofen.shared.backup.BackupWatchHistoryDto
import com.obnofen.shared.profile.ProfileSyncCloud

class LocalStore {

    private suspend fun buildProfileSyncData(profile: LocalProfileEntity): BackupProfileDataDto {
        val favorites = getFavorites(profile.id)
        val watchHistory = getWatchHistory(profile.id)
        // Timeshift bookmarks are left out of the sync data.
        val bookmarks =
            getPlaybackBookmarks(profile.id)
                .filter { it.contentType != BookmarkContentType.TIMESHIFT }
        val smartZaps = getSmartZapHints(profile.id)
        val export =
            ProfileDataExporter.buildExportDto(profile.id, profile.name, favorites, watchHistory, bookmarks, smartZaps)
        return BackupProfileDataDto(
            profileId = export.profileId,
            profileName = export.profileName,
            favorites =
                export.favorites.map {
                    BackupFavoriteDto(it.playlistId, it.channelId, it.channelName, it.addedAt)
                },
            watchHistory =
                export.watchHistory.map {
                    BackupWatchHistoryDto(it.id, it.playlistId, it.channelId, it.contentId, it.contentType, it.title, it.watchedAtMs)
                },
            bookmarks =
                export.bookmarks.map {
                    BackupBookmarkDto(it.id, it.contentType, it.playlistId, it.contentId, it.title, it.positionMs, it.durationMs, it.channelId, it.programStartMs, it.createdAtMs)
                },
            smartZapHints =
                export.smartZapHints.map {
                    BackupSmartZapDto(it.playlistId, it.channelId, it.channelName, it.hourOfDay, it.tuneCount, it.lastTunedMs)
                },
        )
    }

    suspend fun mergeAndApplyRemoteProfileSync(remote: ProfileSyncCloud.Dto): ProfileSyncCloud.Dto {
        // The merge result is applied locally and returned to the caller.
        val merged = ProfileSyncCloud.merge(toProfileSyncDto(), remote)
        applyProfileSyncPayload(merged)
        return merged
    }

    private suspend fun applyProfileSyncPayload(sync: ProfileSyncCloud.Dto) {
        for (p in sync.profiles) {
            val existing = getProfile(p.id)
            if (existing == null) {
                // New profiles from sync are never marked default, so the local default profile is
                // kept.
                importProfile(
                    LocalProfileEntity(
                        id = p.id,
                        name = p.name,
                        isDefault = false,
                        avatarColor = p.avatarColor,
                        createdAtMs = p.createdAtMs,
                        pinHash = p.pinHash,
                    ),
                )
            } else {
                updateProfile(p.id, p.name, p.avatarColor)
                // A remote profile without a PIN hash leaves the local PIN untouched, so a missing
                // PIN never clears one.
                p.pinHash?.let { importProfilePin(p.id, it) }
            }
        }
        // Profile data is applied only after every profile has been created or updated.
        for (data in sync.profileData) {
            applyProfileDataSync(data)
        }
        // The active profile switches only when the merged ID is non-blank and names a profile
        // that exists locally after the import above; otherwise the current active profile stays.
        if (sync.activeProfileId.isNotBlank() && listProfiles().any { it.id == sync.activeProfileId }) {
            setActiveProfile(sync.activeProfileId)
        }
    }

}
