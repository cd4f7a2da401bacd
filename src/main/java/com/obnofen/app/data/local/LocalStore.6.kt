package com.obnofen.app.data.local

import kotlinx.coroutines.flow.Flow

/**
 * Wraps the DAO, adding timestamps, bookmark ids and pruning after inserts.
 */
class LocalStore(
    private val dao: ObnofenDao
) {
    suspend fun saveTimeshiftBookmark(
        profileId: String,
        playlistId: String,
        channelId: String,
        channelName: String,
        offsetBehindLiveMs: Long
    ) {
        // A zero or negative offset means playback is at the live edge, so nothing is written and
        // any earlier bookmark for this channel stays as it was.
        if (offsetBehindLiveMs <= 0L) return
        dao.upsertPlaybackBookmark(
            PlaybackBookmarkEntity(
                id = timeshiftBookmarkId(profileId, playlistId, channelId),
                profileId = profileId,
                contentType = BookmarkContentType.TIMESHIFT,
                playlistId = playlistId,
                mediaId = channelId,
                title = channelName,
                positionMs = offsetBehindLiveMs,
                durationMs = 0L,
                seriesKey = channelId,
                updatedAt = System.currentTimeMillis()
            )
        )
        // Pruning runs after the upsert, so the bookmark just written counts toward the limit of
        // 20 for this profile.
        dao.pruneTimeshiftBookmarks(profileId, 20)
    }

    /**
     * Returns null both when no bookmark exists and when the stored position is not positive.
     */
    suspend fun restoreTimeshiftBookmark(
        profileId: String,
        playlistId: String,
        channelId: String
    ): Long? = dao.getTimeshiftBookmark(profileId, playlistId, channelId)?.positionMs?.takeIf { it > 0L }

    fun observeWatchHistory(profileId: String): Flow<List<WatchHistoryEntity>> = dao.observeWatchHistory(profileId)
    /**
     * A null profile falls back to the active profile.
     */
    suspend fun getWatchHistory(profileId: String? = null) = dao.getWatchHistory(profileId ?: getActiveProfileId())

    suspend fun recordWatchHistory(item: WatchHistoryEntity) {
        dao.upsertWatchHistory(item)
        // Pruning runs after the upsert, so the new entry counts toward the limit of 100 for its
        // profile.
        dao.pruneWatchHistory(item.profileId, 100)
    }

    suspend fun deleteWatchHistory(id: String) = dao.deleteWatchHistory(id)

    fun observeChannelPrefs(playlistId: String): Flow<List<ChannelPreferenceEntity>> = dao.observeChannelPrefs(playlistId)
    suspend fun getChannelPrefsForPlaylist(playlistId: String) = dao.getChannelPrefsForPlaylist(playlistId)
    suspend fun upsertChannelPref(
        playlistId: String,
        channelId: String,
        hidden: Boolean,
        sortOrder: Int,
        customNumber: Int? = null,
        locked: Boolean = false
    ) = dao.upsertChannelPref(
        ChannelPreferenceEntity(
            playlistId = playlistId,
            channelId = channelId,
            hidden = hidden,
            sortOrder = sortOrder,
            customNumber = customNumber,
            locked = locked
        )
    )

    fun observeChannelOverrides(playlistId: String): Flow<List<ChannelOverrideEntity>> = dao.observeChannelOverrides(playlistId)
    suspend fun getChannelOverridesForPlaylist(playlistId: String) = dao.getChannelOverridesForPlaylist(playlistId)
    suspend fun getAllChannelOverrides() = dao.getAllChannelOverrides()

    /**
     * Replaces the playlist's whole override set, so an empty list clears every override for that
     * playlist.
     */
    suspend fun setChannelOverridesForPlaylist(playlistId: String, overrides: List<ChannelOverrideEntity>) {
        dao.deleteChannelOverridesForPlaylist(playlistId)
        overrides.forEach { dao.upsertChannelOverride(it) }
    }

    suspend fun upsertChannelOverride(item: ChannelOverrideEntity) = dao.upsertChannelOverride(item)
    suspend fun deleteChannelOverride(playlistId: String, channelId: String) = dao.deleteChannelOverride(playlistId, channelId)

    fun observeRecentChannels(): Flow<List<RecentChannelEntity>> = dao.observeRecentChannels()

    suspend fun addRecentChannel(playlistId: String, channelId: String, channelName: String) {
        dao.upsertRecentChannel(
            RecentChannelEntity(
                playlistId = playlistId,
                channelId = channelId,
                channelName = channelName,
                updatedAt = System.currentTimeMillis()
            )
        )
        // Falls back to 10 entries if the settings can't be read.
        val keep = runCatching { getParitySettings().recentChannelCount }.getOrDefault(10).coerceIn(5, 50)
        // keep always falls within 5..50. A setting of 3 keeps 5 and a setting of 80 keeps 50.
        dao.pruneRecentChannels(playlistId, keep)
    }

    fun observeScheduledRecordings(): Flow<List<ScheduledRecordingEntity>> = dao.observeScheduledRecordings()
    suspend fun getScheduledRecordings(): List<ScheduledRecordingEntity> = dao.getScheduledRecordings()
    suspend fun getScheduledRecording(id: String): ScheduledRecordingEntity? = dao.getScheduledRecording(id)
    suspend fun upsertScheduledRecording(item: ScheduledRecordingEntity) = dao.upsertScheduledRecording(item)
    suspend fun deleteScheduledRecording(id: String) = dao.deleteScheduledRecording(id)

    fun observeRecordings(): Flow<List<RecordingEntity>> = dao.observeRecordings()
    suspend fun getRecordings(): List<RecordingEntity> = dao.getRecordings()
    suspend fun getRecording(id: String): RecordingEntity? = dao.getRecording(id)
    suspend fun getRecordingByPath(filePath: String): RecordingEntity? = dao.getRecordingByPath(filePath)
    suspend fun upsertRecording(item: RecordingEntity) = dao.upsertRecording(item)
    suspend fun updateRecordingProgress(id: String, progressMs: Long) =
        dao.updateRecordingProgress(id, progressMs, System.currentTimeMillis())
    suspend fun deleteRecording(id: String) = dao.deleteRecording(id)
    suspend fun deleteRecordingByPath(filePath: String) = dao.deleteRecordingByPath(filePath)

    fun observeSeriesLinkRules(): Flow<List<SeriesLinkRuleEntity>> = dao.observeSeriesLinkRules()
    suspend fun getSeriesLinkRules(): List<SeriesLinkRuleEntity> = dao.getSeriesLinkRules()

    companion object {
        // One id per profile, playlist and channel, so a later save replaces the earlier one.
        // Profile "p1", playlist "pl" and channel "c7" give "timeshift:p1:pl:c7".
        fun timeshiftBookmarkId(profileId: String, playlistId: String, channelId: String): String =
            "timeshift:$profileId:$playlistId:$channelId"
    }
}
