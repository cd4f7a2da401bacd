package com.obnofen.shared.profile

import com.obnofen.shared.backup.BackupBookmarkDto
import com.obnofen.shared.backup.BackupFavoriteDto
import com.obnofen.shared.backup.BackupProfileDataDto
import com.obnofen.shared.backup.BackupProfileMetaDto
import com.obnofen.shared.backup.BackupSmartZapDto
import com.obnofen.shared.backup.BackupWatchHistoryDto
import kotlinx.serialization.Serializable

/**
 * Pure cloud-payload merge for profiles and per-profile user data.
 *
 * Strategy:
 * - Profiles: union by [BackupProfileMetaDto.id]. On conflict the side with the newer (or equal,
 *   for remote) [Dto.reportedAtMs] wins as a whole; a missing pinHash is taken from the other side.
 *
 * - Per-profile data: union by natural keys per dimension. Favorites (playlistId:channelId, the
 *   right side wins), watch-history (id), bookmarks (id), smart-zap (playlistId:channelId:hourOfDay).
 *   Conflicts go to the most recent event timestamp (watchedAtMs/createdAtMs/lastTunedMs), ties to
 *   the right side. A blank profile name on the right side falls back to the left one.
 *
 * - Active-profile: the remote one if remote is at least as recent and not blank, otherwise the
 *   local one if not blank, otherwise the remote one.
 */
object ProfileSyncCloud {

    @Serializable
    data class Dto(
        val activeProfileId: String = "",
        val profiles: List<BackupProfileMetaDto> = emptyList(),
        val profileData: List<BackupProfileDataDto> = emptyList(),
        val reportedAtMs: Long = 0L,
    )

    fun merge(local: Dto, remote: Dto): Dto {
        /**
         * Insertion order keeps local profiles first, in their order, and appends remote-only
         * profiles after them.
         */
        val profileMap = linkedMapOf<String, BackupProfileMetaDto>()
        local.profiles.forEach { profileMap[it.id] = it }
        remote.profiles.forEach { remoteProfile ->
            val existing = profileMap[remoteProfile.id]
            profileMap[remoteProfile.id] = when {
                existing == null -> remoteProfile
                // Both sides hold this id. The payload-level reportedAtMs decides, not a
                // per-profile time, and remote wins ties. A null pinHash on the winner is filled
                // from the other side so a set PIN is kept.
                remote.reportedAtMs >= local.reportedAtMs -> remoteProfile.copy(pinHash = remoteProfile.pinHash ?: existing.pinHash)
                else -> existing.copy(pinHash = existing.pinHash ?: remoteProfile.pinHash)
            }
        }

        val dataMap = linkedMapOf<String, BackupProfileDataDto>()
        local.profileData.forEach { dataMap[it.profileId] = it }
        remote.profileData.forEach { remoteData ->
            val existing = dataMap[remoteData.profileId]
            // Without a local entry, the remote data is taken as it is, with no merge.
            dataMap[remoteData.profileId] = if (existing == null) remoteData else mergeProfileData(existing, remoteData)
        }

        val activeProfileId = when {
            // A blank remote id never replaces a non-blank local one, even when remote is newer.
            remote.reportedAtMs >= local.reportedAtMs && remote.activeProfileId.isNotBlank() ->
                remote.activeProfileId
            local.activeProfileId.isNotBlank() ->
                local.activeProfileId
            else ->
                remote.activeProfileId
        }

        return Dto(
            activeProfileId = activeProfileId,
            profiles = profileMap.values.toList(),
            profileData = dataMap.values.toList(),
            reportedAtMs = maxOf(local.reportedAtMs, remote.reportedAtMs),
        )
    }

    internal fun mergeProfileDataFields(left: BackupProfileDataDto, right: BackupProfileDataDto): BackupProfileDataDto =
        mergeProfileData(left, right)

    private fun mergeProfileData(left: BackupProfileDataDto, right: BackupProfileDataDto): BackupProfileDataDto {
        val favMap = linkedMapOf<String, BackupFavoriteDto>()
        left.favorites.forEach { favMap[it.favoriteKey()] = it }
        // Favorites carry no timestamp, so a right-side entry always replaces a left one with the
        // same key.
        right.favorites.forEach { favMap[it.favoriteKey()] = it }

        val historyMap = linkedMapOf<String, BackupWatchHistoryDto>()
        left.watchHistory.forEach { historyMap[it.id] = it }
        right.watchHistory.forEach { candidate ->
            val current = historyMap[candidate.id]
            // The >= sends timestamp ties to the right side.
            historyMap[candidate.id] = if (current == null || candidate.watchedAtMs >= current.watchedAtMs) candidate else current
        }

        val bookmarkMap = linkedMapOf<String, BackupBookmarkDto>()
        left.bookmarks.forEach { bookmarkMap[it.id] = it }
        right.bookmarks.forEach { candidate ->
            val current = bookmarkMap[candidate.id]
            bookmarkMap[candidate.id] = if (current == null || candidate.createdAtMs >= current.createdAtMs) candidate else current
        }

        val smartZapMap = linkedMapOf<String, BackupSmartZapDto>()
        left.smartZapHints.forEach { smartZapMap[it.smartZapKey()] = it }
        right.smartZapHints.forEach { candidate ->
            val key = candidate.smartZapKey()
            val current = smartZapMap[key]
            smartZapMap[key] = if (current == null || candidate.lastTunedMs >= current.lastTunedMs) candidate else current
        }

        // Copying from left keeps its profileId and any field not listed here.
        return left.copy(
            profileName = right.profileName.ifBlank { left.profileName },
            favorites = favMap.values.toList(),
            watchHistory = historyMap.values.toList(),
            bookmarks = bookmarkMap.values.toList(),
            smartZapHints = smartZapMap.values.toList(),
        )
    }

    private fun BackupFavoriteDto.favoriteKey(): String = "$playlistId:$channelId"
    private fun BackupSmartZapDto.smartZapKey(): String = "$playlistId:$channelId:$hourOfDay"
}
