package com.obnofen.app.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class LocalStore(
    private val dao: ObnofenDao,
    private val json: Json,
) {
    suspend fun setLastSleepTimerMinutes(minutes: Int) {
        setSetting("sleep_timer_last_minutes", minutes.toString())
    }

    /**
     * Only the exact string "true" enables it, so a missing value means off.
     */
    suspend fun isKidsModeEnabled(): Boolean = getSetting("kids_mode_enabled") == "true"
    suspend fun setKidsModeEnabled(enabled: Boolean) = setSetting("kids_mode_enabled", enabled.toString())

    fun observeKidsAllowedGroups(playlistId: String): Flow<List<KidsAllowedGroupEntity>> = dao.observeKidsAllowedGroups(playlistId)
    suspend fun getKidsAllowedGroupsForPlaylist(playlistId: String): List<KidsAllowedGroupEntity> = dao.getKidsAllowedGroupsForPlaylist(playlistId)
    suspend fun getAllKidsAllowedGroups(): List<KidsAllowedGroupEntity> = dao.getAllKidsAllowedGroups()
    suspend fun allowKidsGroup(playlistId: String, groupName: String) {
        dao.upsertKidsAllowedGroup(KidsAllowedGroupEntity(playlistId = playlistId, groupName = groupName))
    }
    suspend fun disallowKidsGroup(playlistId: String, groupName: String) {
        dao.deleteKidsAllowedGroup(playlistId, groupName)
    }

    suspend fun getSubtitleOffsetMs(playlistId: String): Int {
        // A missing or non-numeric value reads as 0, and stored values are clamped again on read.
        val raw = getSetting(subtitleOffsetKey(playlistId))?.toIntOrNull() ?: 0
        return snapSubtitleOffsetMs(raw.coerceIn(-5000, 5000))
    }

    suspend fun setSubtitleOffsetMs(playlistId: String, offsetMs: Int) {
        val validated = snapSubtitleOffsetMs(offsetMs.coerceIn(-5000, 5000))
        setSetting(subtitleOffsetKey(playlistId), validated.toString())
    }
    suspend fun isOnboardingCompleted(): Boolean = getSetting("onboarding_completed") == "true"
    suspend fun setOnboardingCompleted(completed: Boolean) = setSetting("onboarding_completed", completed.toString())

    suspend fun getEpgGlobalSearchHistory(): List<String> = getUnifiedSearchHistory()

    suspend fun addEpgGlobalSearchHistory(query: String) = addUnifiedSearchHistory(query)

    // Falls back to the legacy EPG search history and copies it into the unified key.
    suspend fun getUnifiedSearchHistory(): List<String> {
        val unifiedRaw = getSetting("unified_search_history_json")
        if (!unifiedRaw.isNullOrBlank()) {
            // A blank unified value falls through to the legacy key, but one that fails to decode
            // returns an empty list without checking the legacy key.
            return runCatching { json.decodeFromString(ListSerializer(String.serializer()), unifiedRaw) }.getOrDefault(emptyList())
        }
        val legacyRaw = getSetting("epg_global_search_history_json") ?: return emptyList()
        val legacy = runCatching { json.decodeFromString(ListSerializer(String.serializer()), legacyRaw) }.getOrDefault(emptyList())
        // An empty legacy list is not copied, so later reads keep falling back until a query is
        // added.
        if (legacy.isNotEmpty()) {
            setSetting("unified_search_history_json", json.encodeToString(ListSerializer(String.serializer()), legacy))
        }
        return legacy
    }

    // Moves the query to the front and keeps at most 12 entries.
    suspend fun addUnifiedSearchHistory(query: String) {
        val trimmed = query.trim()
        if (trimmed.isBlank()) return
        val current = getUnifiedSearchHistory()
        // Matching is exact and case-sensitive after trimming; e.g. adding "b" to ["a","b"] gives
        // ["b","a"].
        val updated = (listOf(trimmed) + current.filterNot { it == trimmed }).take(12)
        setSetting("unified_search_history_json", json.encodeToString(ListSerializer(String.serializer()), updated))
    }
    /**
     * Defaults to enabled: a missing value or anything other than "false" counts as on.
     */
    suspend fun isProfileAutoBackupEnabled(): Boolean = getSetting("profile_auto_backup_enabled") != "false"

    suspend fun setProfileAutoBackupEnabled(enabled: Boolean) = setSetting("profile_auto_backup_enabled", enabled.toString())

    suspend fun getMergedPlaylistIds(): Set<String> {
        val raw = getSetting("merged_playlist_ids_json") ?: return emptySet()
        // Undecodable JSON yields an empty set, and duplicate ids collapse.
        return runCatching { json.decodeFromString(ListSerializer(String.serializer()), raw).toSet() }.getOrDefault(emptySet())
    }

    suspend fun setMergedPlaylistIds(ids: Set<String>) {
        setSetting("merged_playlist_ids_json", json.encodeToString(ListSerializer(String.serializer()), ids.toList()))
    }

}
