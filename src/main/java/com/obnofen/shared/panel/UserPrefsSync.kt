package com.obnofen.shared.panel

import com.obnofen.shared.settings.AppParitySettingsSync

// Merges two user preference sets, item by item and field by field.
object UserPrefsSync {
    const val SUBTITLE_PREF_KEY_PREFIX = "subtitle_pref_"
    const val AUDIO_PREF_KEY_PREFIX = "audio_pref_"

    fun merge(local: UserPrefsDto, remote: UserPrefsDto): UserPrefsDto {
        // Where a prefer lambda compares with >=, a tie keeps the local item, because left is the
        // entry already in the map. activeProfileId takes the remote value only when the local one
        // is blank.
        val merged = UserPrefsDto(
            activeProfileId = local.activeProfileId.ifBlank { remote.activeProfileId },
            favorites = mergeItems(local.favorites, remote.favorites, { Triple(it.profileId, it.playlistId, it.channelId) }) { left, right ->
                if (left.addedAt >= right.addedAt) left else right
            },
            watchProgress = mergeItems(local.watchProgress, remote.watchProgress, { it.playlistId to it.contentId }) { left, right ->
                if (left.updatedAtMs >= right.updatedAtMs) left else right
            },
            channelPrefs = mergeItems(local.channelPrefs, remote.channelPrefs, { it.playlistId to it.channelId }) { _, right -> right },
            groupPrefs = mergeItems(local.groupPrefs, remote.groupPrefs, { it.playlistId to it.groupName }) { _, right -> right },
            lockedGroups = mergeItems(local.lockedGroups, remote.lockedGroups, { it.playlistId to it.groupName }) { _, right -> right },
            hiddenBouquets = mergeItems(local.hiddenBouquets, remote.hiddenBouquets, { it.playlistId to it.categoryId }) { _, right -> right },
            customGroups = mergeItemsById(local.customGroups, remote.customGroups, { it.id }) { _, right -> right },
            channelOverrides = mergeItems(local.channelOverrides, remote.channelOverrides, { it.playlistId to it.channelId }) { _, right -> right },
            customM3uChannels = mergeItems(local.customM3uChannels, remote.customM3uChannels, { it.playlistId to it.channelId }) { _, right -> right },
            recentChannels = mergeItems(local.recentChannels, remote.recentChannels, { it.playlistId to it.channelId }) { left, right ->
                if (left.watchedAtMs >= right.watchedAtMs) left else right
            },
            smartZapHints = mergeItemsById(local.smartZapHints, remote.smartZapHints, { "${it.playlistId}|${it.channelId}|${it.hourOfDay}" }) { left, right ->
                if (left.tuneCount > right.tuneCount ||
                    (left.tuneCount == right.tuneCount && left.lastTunedMs >= right.lastTunedMs)
                ) left else right
            },
            // EPG reminders: merge by id. On conflict, remote wins.
            epgReminders = mergeItemsById(local.epgReminders, remote.epgReminders, { it.id }) { _, right -> right },
            epgFavoritePrograms = mergeItemsById(local.epgFavoritePrograms, remote.epgFavoritePrograms, { it.id }) { left, right ->
                if (left.addedAtMs >= right.addedAtMs) left else right
            },
            epgNotes = mergeItemsById(local.epgNotes, remote.epgNotes, { it.id }) { left, right ->
                if (left.updatedAtMs >= right.updatedAtMs) left else right
            },
            epgKeywords = mergeItemsById(local.epgKeywords, remote.epgKeywords, { it.id }) { left, right ->
                if (left.createdAtMs >= right.createdAtMs) left else right
            },
            epgReminderTemplates = mergeItemsById(local.epgReminderTemplates, remote.epgReminderTemplates, { it.id }) { _, right -> right },
            subtitlePrefs = mergeStringMaps(local.subtitlePrefs, remote.subtitlePrefs),
            audioPrefs = mergeStringMaps(local.audioPrefs, remote.audioPrefs),
            nowPlaying = mergeNowPlaying(local.nowPlaying, remote.nowPlaying),
            kidsProfile = mergeKidsProfile(local.kidsProfile, remote.kidsProfile),
            // Timestamp LWW: si cualquiera tiene el otro null, gana el no-null.
            // Si ambos tienen valor, gana el mayor.
            epgRefreshRequestedAt = mergeEpgRefreshRequestedAt(local.epgRefreshRequestedAt, remote.epgRefreshRequestedAt),
        )
        // Both parity fields are set only here, through copy, so they always come from mergeJson
        // as (json, updatedAtMs). Anything the constructor would put in them is replaced.
        val paritySettings = mergeParitySettings(local, remote)
        return merged.copy(
            paritySettingsJson = paritySettings.first,
            paritySettingsUpdatedAtMs = paritySettings.second
        )
    }

    private fun mergeParitySettings(local: UserPrefsDto, remote: UserPrefsDto): Pair<String, Long> =
        AppParitySettingsSync.mergeJson(
            local.paritySettingsJson,
            local.paritySettingsUpdatedAtMs,
            remote.paritySettingsJson,
            remote.paritySettingsUpdatedAtMs
        )

    /**
     * enabled always comes from remote, even if only the local side changed. allowedGroups is the
     * union of both sides, and remote wins when (playlistId, groupName) matches.
     */
    private fun mergeKidsProfile(local: KidsProfileDto, remote: KidsProfileDto): KidsProfileDto =
        KidsProfileDto(
            remote.enabled,
            mergeItems(local.allowedGroups, remote.allowedGroups, { it.playlistId to it.groupName }) { _, right -> right }
        )

    private fun mergeNowPlaying(local: NowPlayingDto?, remote: NowPlayingDto?): NowPlayingDto? {
        if (local == null) return remote
        if (remote == null) return local
        // Unlike the list merges, a tie on startedAtMs goes to remote.
        return if (remote.startedAtMs >= local.startedAtMs) remote else local
    }

    private fun mergeEpgRefreshRequestedAt(local: Double?, remote: Double?): Double? {
        if (local == null) return remote
        if (remote == null) return local
        // For example, local 100.0 and remote 250.5 give 250.5. A single null side yields the
        // other side, and two nulls yield null.
        return maxOf(local, remote)
    }

    // Remote entries override local ones with the same key.
    private fun mergeStringMaps(local: Map<String, String>, remote: Map<String, String>): Map<String, String> {
        // When the other side is empty, the same map is returned without copying. Otherwise local
        // + remote builds a new map where remote values win.
        if (remote.isEmpty()) return local
        if (local.isEmpty()) return remote
        return local + remote
    }

    // Keeps first-seen key order; on a key clash, prefer(existing, remote) decides.
    private fun <T, K> mergeItems(
        local: List<T>,
        remote: List<T>,
        key: (T) -> K,
        prefer: (T, T) -> T
    ): List<T> {
        // Order is all local keys first, then remote keys not seen before. A duplicate key inside
        // local is overwritten without calling prefer. A duplicate inside remote goes through
        // prefer against the earlier one.
        val merged = LinkedHashMap<K, T>()
        for (item in local) {
            merged[key(item)] = item
        }
        for (item in remote) {
            val itemKey = key(item)
            val existing = merged[itemKey]
            merged[itemKey] = if (existing == null) item else prefer(existing, item)
        }
        return merged.values.toList()
    }

    /**
     * Works like mergeItems, with the key fixed to String. smartZapHints joins its three fields
     * with "|" to build that key.
     */
    private fun <T> mergeItemsById(
        local: List<T>,
        remote: List<T>,
        key: (T) -> String,
        prefer: (T, T) -> T
    ): List<T> {
        val merged = LinkedHashMap<String, T>()
        for (item in local) {
            merged[key(item)] = item
        }
        for (item in remote) {
            val itemKey = key(item)
            val existing = merged[itemKey]
            merged[itemKey] = if (existing == null) item else prefer(existing, item)
        }
        return merged.values.toList()
    }
}
