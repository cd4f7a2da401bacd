package com.obnofen.app.data.local

import java.util.Calendar
import kotlinx.coroutines.flow.Flow

class LocalStore(private val dao: ObnofenDao) {

    // Habilitado a menos que o valor seja exatamente "false"; ausência da chave conta como habilitado.
    suspend fun isStreamFailoverEnabled(): Boolean =
        getSetting("stream_failover_enabled") != "false"

    /**
     * Stores "true" or "false". The reader only tests for "false".
     */
    suspend fun setStreamFailoverEnabled(enabled: Boolean) =
        setSetting("stream_failover_enabled", enabled.toString())

    // ── Smart Zap ──────────────────────────────────────────────────────────────
    fun observeSmartZapHints(profileId: String): Flow<List<SmartZapEntity>> =
        dao.observeSmartZapHints(profileId)

    /**
     * A null profileId falls back to the profile that is active when this is called.
     */
    suspend fun getSmartZapHints(profileId: String? = null): List<SmartZapEntity> =
        dao.getSmartZapHints(profileId ?: getActiveProfileId())

    /**
     * Spans every profile, unlike getSmartZapHints.
     */
    suspend fun getAllSmartZapHints(): List<SmartZapEntity> =
        dao.getAllSmartZapHints()

    /**
     * Writes the item exactly as given, with no tuneCount increment. Use recordSmartZapTune to
     * count tunes.
     */
    suspend fun appendSmartZapHint(item: SmartZapEntity) =
        dao.upsertSmartZap(item)

    /**
     * Counts tunes per profile, playlist, channel and hour of day. It reads the current row and
     * then writes a rebuilt one. For example, a third tune of a channel at 21h writes tuneCount 3
     * for hour 21. channelName and lastTunedAt always take the latest values.
     */
    suspend fun recordSmartZapTune(
        playlistId: String,
        channelId: String,
        channelName: String
    ) {
        val profileId = getActiveProfileId()
        // Uses the device's local hour, 0 to 23. A tune at 23:59 and one at 00:01 land in
        // different buckets.
        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val now = System.currentTimeMillis()
        // If no row exists for this key yet, the count starts at 1.
        val existing = dao.getSmartZap(profileId, playlistId, channelId, hourOfDay)
        dao.upsertSmartZap(
            SmartZapEntity(
                profileId = profileId,
                playlistId = playlistId,
                channelId = channelId,
                channelName = channelName,
                hourOfDay = hourOfDay,
                tuneCount = (existing?.tuneCount ?: 0) + 1,
                lastTunedAt = now
            )
        )
    }

    /**
     * Same profile fallback as getSmartZapHints. The hour is passed in rather than read from the
     * clock, so callers choose the time slot.
     */
    suspend fun getSmartZapSuggestions(
        playlistId: String,
        hourOfDay: Int,
        limit: Int = 5,
        profileId: String? = null
    ): List<SmartZapEntity> = dao.getSmartZapSuggestions(
        profileId = profileId ?: getActiveProfileId(),
        playlistId = playlistId,
        hourOfDay = hourOfDay,
        limit = limit
    )

    /**
     * Takes an explicit profileId with no fallback to the active profile.
     */
    suspend fun deleteAllSmartZapHints(profileId: String) =
        dao.deleteAllSmartZapForProfile(profileId)

    // ── Recent Channels ────────────────────────────────────────────────────────
    suspend fun getRecentChannels(playlistId: String, limit: Int = 10): List<RecentChannelEntity> =
        dao.getRecentChannels(playlistId, limit)

    suspend fun getLastLiveChannel(playlistId: String): RecentChannelEntity? =
        dao.getLastRecentChannel(playlistId)

    // ── Group Preferences ──────────────────────────────────────────────────────
    fun observeGroupPrefs(playlistId: String): Flow<List<GroupPreferenceEntity>> =
        dao.observeGroupPrefs(playlistId)

    suspend fun getGroupPrefsForPlaylist(playlistId: String): List<GroupPreferenceEntity> =
        dao.getGroupPrefsForPlaylist(playlistId)

    /**
     * Every call writes both isHidden and sortOrder. To change one, pass the current value of the
     * other or it gets overwritten.
     */
    suspend fun upsertGroupPref(playlistId: String, groupName: String, hidden: Boolean, sortOrder: Int) =
        dao.upsertGroupPref(
            GroupPreferenceEntity(
                playlistId = playlistId,
                groupName = groupName,
                isHidden = hidden,
                sortOrder = sortOrder,
            )
        )

    // ── Custom Groups ─────────────────────────────────────────────────────────
    fun observeCustomGroups(playlistId: String): Flow<List<CustomChannelGroupEntity>> =
        dao.observeCustomGroups(playlistId)

    suspend fun getCustomGroupsForPlaylist(playlistId: String): List<CustomChannelGroupEntity> =
        dao.getCustomGroupsForPlaylist(playlistId)

    suspend fun upsertCustomGroup(item: CustomChannelGroupEntity) =
        dao.upsertCustomGroup(item)

    suspend fun deleteCustomGroup(id: String) =
        dao.deleteCustomGroup(id)

    // ── Bulk reads ─────────────────────────────────────────────────────────────
    suspend fun getAllFavorites() = dao.getAllFavorites()
    suspend fun getAllWatchProgress() = dao.getAllWatchProgress()
    suspend fun getAllChannelPrefs() = dao.getAllChannelPrefs()
    suspend fun getAllGroupPrefs() = dao.getAllGroupPrefs()

    // ── Locked Groups ──────────────────────────────────────────────────────────
    fun observeLockedGroups(playlistId: String): Flow<List<LockedGroupEntity>> =
        dao.observeLockedGroups(playlistId)

    suspend fun getLockedGroupsForPlaylist(playlistId: String): List<LockedGroupEntity> =
        dao.getLockedGroupsForPlaylist(playlistId)

    suspend fun lockGroup(playlistId: String, groupName: String) =
        dao.upsertLockedGroup(LockedGroupEntity(playlistId, groupName))

    suspend fun unlockGroup(playlistId: String, groupName: String) =
        dao.deleteLockedGroup(playlistId, groupName)

    suspend fun getAllLockedGroups(): List<LockedGroupEntity> = dao.getAllLockedGroups()

    // ── Hidden Bouquets ────────────────────────────────────────────────────────
    fun observeHiddenBouquets(playlistId: String): Flow<List<HiddenBouquetEntity>> =
        dao.observeHiddenBouquets(playlistId)

    suspend fun getHiddenBouquetsForPlaylist(playlistId: String): List<HiddenBouquetEntity> =
        dao.getHiddenBouquetsForPlaylist(playlistId)

    /**
     * Repeated categoryIds collapse into one entry. No hidden bouquets gives an empty set.
     */
    suspend fun getHiddenBouquetIdsForPlaylist(playlistId: String): Set<String> =
        getHiddenBouquetsForPlaylist(playlistId).map { it.categoryId }.toSet()

    suspend fun hideBouquet(playlistId: String, categoryId: String, categoryName: String) =
        dao.upsertHiddenBouquet(HiddenBouquetEntity(playlistId, categoryId, categoryName))

    suspend fun showBouquet(playlistId: String, categoryId: String) =
        dao.deleteHiddenBouquet(playlistId, categoryId)

    suspend fun getAllHiddenBouquets(): List<HiddenBouquetEntity> = dao.getAllHiddenBouquets()

    // ── Custom M3U Channels ────────────────────────────────────────────────────
    fun observeCustomM3uChannels(playlistId: String): Flow<List<CustomM3uChannelEntity>> =
        dao.observeCustomM3uChannels(playlistId)

    suspend fun getCustomM3uChannelsForPlaylist(playlistId: String): List<CustomM3uChannelEntity> =
        dao.getCustomM3uChannelsForPlaylist(playlistId)

    suspend fun upsertCustomM3uChannel(item: CustomM3uChannelEntity) =
        dao.upsertCustomM3uChannel(item)

    suspend fun deleteCustomM3uChannel(playlistId: String, channelId: String) =
        dao.deleteCustomM3uChannel(playlistId, channelId)

    // ── Bulk reads ─────────────────────────────────────────────────────────────
    suspend fun getAllCustomM3uChannels(): List<CustomM3uChannelEntity> =
        dao.getAllCustomM3uChannels()

    suspend fun getAllCustomGroups(): List<CustomChannelGroupEntity> =
        dao.getAllCustomGroups()

    suspend fun getAllRecentChannels(): List<RecentChannelEntity> =
        dao.getAllRecentChannels()
}
