/*
 * Room data-access interface for the app's local tables: playlists, profiles and their per-profile
 * data, viewing history, bookmarks and progress, recordings, per-playlist preferences and
 * overrides, caches and EPG items. Methods returning Flow emit again whenever Room sees a change
 * in the queried table. Suspend methods run once on the caller's coroutine. Most writes use
 * @Upsert, which inserts a row or replaces the row with the same primary key. Several methods are
 * used in sequence: switching profiles pairs deactivateAllProfiles with activateProfile, and the
 * prune queries cap how many rows remain per profile or playlist.
 */
package com.obnofen.app.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ObnofenDao {
    /**
     * No ORDER BY, so rows come in whatever order SQLite returns them; callers that need a stable
     * order must sort.
     */
    @Query("SELECT * FROM playlists")
    fun observePlaylists(): Flow<List<PlaylistEntity>>

    /**
     * One-shot read of the same rows as observePlaylists, run inside a Room transaction.
     */
    @Transaction
    @Query("SELECT * FROM playlists")
    suspend fun getPlaylists(): List<PlaylistEntity>

    /**
     * Inserts new rows and replaces rows with matching keys; playlists missing from the list are
     * not removed, which only clearPlaylists does.
     */
    @Upsert suspend fun upsertPlaylists(items: List<PlaylistEntity>)

    /**
     * Empties the playlists table only; rows in other tables keyed by playlist id stay.
     */
    @Query("DELETE FROM playlists")
    suspend fun clearPlaylists()

    /**
     * Active profile first (is_active 1 before 0), then higher best_score, then higher
     * scroll_score, then name ignoring case; an active "Zed" is listed before an inactive "Amy"
     * even if Amy's scores are higher.
     */
    @Query("SELECT * FROM profiles ORDER BY is_active DESC, best_score DESC, scroll_score DESC, name COLLATE NOCASE ASC")
    fun observeProfiles(): Flow<List<LocalProfileEntity>>

    /**
     * Unordered, unlike observeProfiles.
     */
    @Query("SELECT * FROM profiles")
    suspend fun getProfiles(): List<LocalProfileEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM profiles WHERE id = :profileId LIMIT 1")
    suspend fun getProfile(profileId: String): LocalProfileEntity?

    @Query("SELECT * FROM profiles WHERE is_active = 1 LIMIT 1")
    suspend fun getActiveProfile(): LocalProfileEntity?

    @Upsert suspend fun upsertProfile(item: LocalProfileEntity)

    /**
     * Clears the flag on every row; follow it with activateProfile so that exactly one profile is
     * active, otherwise getActiveProfile may return none, or any one of several.
     */
    @Query("UPDATE profiles SET is_active = 0")
    suspend fun deactivateAllProfiles()

    /**
     * An unknown id updates nothing, so after deactivateAllProfiles no profile is active.
     */
    @Query("UPDATE profiles SET is_active = 1 WHERE id = :profileId")
    suspend fun activateProfile(profileId: String)

    /**
     * Removes only the profile row; its favorites, watch history, smart zap and bookmark rows are
     * removed by their own delete methods.
     */
    @Query("DELETE FROM profiles WHERE id = :profileId")
    suspend fun deleteProfile(profileId: String)

    /**
     * Removes every profile row and nothing in other tables.
     */
    @Query("DELETE FROM profiles")
    suspend fun deleteAllProfiles()

    /**
     * Removes every favorite of one profile across all playlists.
     */
    @Query("DELETE FROM favorites WHERE profile_id = :profileId")
    suspend fun deleteAllFavoritesForProfile(profileId: String)

    /**
     * Clears this profile's whole history; to trim it instead, use pruneWatchHistory.
     */
    @Query("DELETE FROM watch_history WHERE profile_id = :profileId")
    suspend fun deleteAllWatchHistoryForProfile(profileId: String)

    /**
     * Removes this profile's smart zap hints for every playlist and hour.
     */
    @Query("DELETE FROM smart_zap WHERE profile_id = :profileId")
    suspend fun deleteAllSmartZapForProfile(profileId: String)

    /**
     * All three ids must match; if no row matches, nothing changes.
     */
    @Query("DELETE FROM favorites WHERE profile_id = :profileId AND playlist_id = :playlistId AND channel_id = :channelId")
    suspend fun deleteFavorite(profileId: String, playlistId: String, channelId: String)

    /**
     * Re-emits this profile's favorites on each change, in no set order.
     */
    @Query("SELECT * FROM favorites WHERE profile_id = :profileId")
    fun observeFavorites(profileId: String): Flow<List<FavoriteEntity>>

    @Query("SELECT * FROM favorites WHERE profile_id = :profileId")
    suspend fun getFavorites(profileId: String): List<FavoriteEntity>

    /**
     * Spans all profiles.
     */
    @Query("SELECT * FROM favorites")
    suspend fun getAllFavorites(): List<FavoriteEntity>

    @Upsert suspend fun upsertFavorite(item: FavoriteEntity)

    /**
     * Newest first.
     */
    @Query("SELECT * FROM watch_history WHERE profile_id = :profileId ORDER BY watched_at_ms DESC")
    fun observeWatchHistory(profileId: String): Flow<List<WatchHistoryEntity>>

    @Query("SELECT * FROM watch_history WHERE profile_id = :profileId ORDER BY watched_at_ms DESC")
    suspend fun getWatchHistory(profileId: String): List<WatchHistoryEntity>

    /**
     * A row with an existing id is replaced rather than duplicated.
     */
    @Upsert suspend fun upsertWatchHistory(item: WatchHistoryEntity)

    /**
     * Deletes one entry by its id; an unknown id is a no-op.
     */
    @Query("DELETE FROM watch_history WHERE id = :id")
    suspend fun deleteWatchHistory(id: String)

    /**
     * Keeps the keepCount newest rows for the profile and deletes the rest: with 5 rows and
     * keepCount 3, the 2 oldest go. keepCount 0 leaves the subquery empty and deletes them all,
     * while a negative LIMIT means no limit in SQLite, so nothing is deleted. On equal timestamps,
     * which rows survive is not defined.
     */
    @Query("DELETE FROM watch_history WHERE profile_id = :profileId AND id NOT IN (SELECT id FROM watch_history WHERE profile_id = :profileId ORDER BY watched_at_ms DESC LIMIT :keepCount)")
    suspend fun pruneWatchHistory(profileId: String, keepCount: Int)

    /**
     * Newest row for the playlist, or null when it has none.
     */
    @Query("SELECT * FROM recent_channels WHERE playlist_id = :playlistId ORDER BY watched_at_ms DESC LIMIT 1")
    suspend fun getLastRecentChannel(playlistId: String): RecentChannelEntity?

    @Query("SELECT * FROM recent_channels WHERE playlist_id = :playlistId ORDER BY watched_at_ms DESC LIMIT :limit")
    suspend fun getRecentChannels(playlistId: String, limit: Int): List<RecentChannelEntity>

    /**
     * Spans all playlists, newest first.
     */
    @Query("SELECT * FROM recent_channels ORDER BY watched_at_ms DESC")
    fun observeRecentChannels(): Flow<List<RecentChannelEntity>>

    /**
     * Unordered.
     */
    @Query("SELECT * FROM recent_channels")
    suspend fun getAllRecentChannels(): List<RecentChannelEntity>

    /**
     * The key is playlist plus channel, so watching a channel again rewrites its row and timestamp
     * instead of adding one.
     */
    @Upsert suspend fun upsertRecentChannel(item: RecentChannelEntity)

    /**
     * Works per playlist and matches on channel_id, which is unique within a playlist by the key:
     * with 12 rows and keepCount 10, the 2 oldest go.
     */
    @Query("DELETE FROM recent_channels WHERE playlist_id = :playlistId AND channel_id NOT IN (SELECT channel_id FROM recent_channels WHERE playlist_id = :playlistId ORDER BY watched_at_ms DESC LIMIT :keepCount)")
    suspend fun pruneRecentChannels(playlistId: String, keepCount: Int)

    /**
     * Newest saved first, in every mode.
     */
    @Query("SELECT * FROM playback_bookmarks WHERE profile_id = :profileId ORDER BY saved_at_ms DESC")
    fun observePlaybackBookmarks(profileId: String): Flow<List<PlaybackBookmarkEntity>>

    /**
     * Same rows and order as observePlaybackBookmarks, read once.
     */
    @Query("SELECT * FROM playback_bookmarks WHERE profile_id = :profileId ORDER BY saved_at_ms DESC")
    suspend fun getPlaybackBookmarks(profileId: String): List<PlaybackBookmarkEntity>

    /**
     * Returns the newest TIMESHIFT_BUFFER bookmark for the channel (descending saved_at_ms), and
     * pruneTimeshiftBookmarks keeps the newest ones.
     */
    @Query("SELECT * FROM playback_bookmarks WHERE profile_id = :profileId AND playlist_id = :playlistId AND channel_id = :channelId AND mode = 'TIMESHIFT_BUFFER' ORDER BY saved_at_ms DESC LIMIT 1")
    suspend fun getTimeshiftBookmark(profileId: String, playlistId: String, channelId: String): PlaybackBookmarkEntity?

    @Upsert suspend fun upsertPlaybackBookmark(item: PlaybackBookmarkEntity)

    /**
     * Deletes one bookmark by id; an unknown id is a no-op.
     */
    @Query("DELETE FROM playback_bookmarks WHERE id = :id")
    suspend fun deletePlaybackBookmark(id: String)

    /**
     * Removes the profile's bookmarks in every mode.
     */
    @Query("DELETE FROM playback_bookmarks WHERE profile_id = :profileId")
    suspend fun deleteAllBookmarksForProfile(profileId: String)

    /**
     * Only TIMESHIFT_BUFFER rows are counted or deleted; bookmarks in other modes stay whatever
     * keepCount is, and keepCount 0 removes all of the profile's timeshift rows.
     */
    @Query("DELETE FROM playback_bookmarks WHERE profile_id = :profileId AND mode = 'TIMESHIFT_BUFFER' AND id NOT IN (SELECT id FROM playback_bookmarks WHERE profile_id = :profileId AND mode = 'TIMESHIFT_BUFFER' ORDER BY saved_at_ms DESC LIMIT :keepCount)")
    suspend fun pruneTimeshiftBookmarks(profileId: String, keepCount: Int)

    /**
     * Unordered progress for one playlist, re-emitted on change.
     */
    @Query("SELECT * FROM watch_progress WHERE playlist_id = :playlistId")
    fun observeWatchProgress(playlistId: String): Flow<List<WatchProgressEntity>>

    /**
     * Null when this content has no progress row in this playlist.
     */
    @Query("SELECT * FROM watch_progress WHERE playlist_id = :playlistId AND content_id = :contentId LIMIT 1")
    suspend fun getWatchProgress(playlistId: String, contentId: String): WatchProgressEntity?

    @Query("SELECT * FROM watch_progress")
    suspend fun getAllWatchProgress(): List<WatchProgressEntity>

    /**
     * Spans all playlists; skips finished rows and rows with duration_ms 0 or below, most recently
     * updated first.
     */
    @Query("SELECT * FROM watch_progress WHERE is_finished = 0 AND duration_ms > 0 ORDER BY updated_at_ms DESC LIMIT :limit")
    suspend fun getRecentWatchProgress(limit: Int): List<WatchProgressEntity>

    /**
     * One row per key; an upsert overwrites the earlier position.
     */
    @Upsert suspend fun upsertWatchProgress(item: WatchProgressEntity)

    /**
     * Both ids must match.
     */
    @Query("DELETE FROM watch_progress WHERE playlist_id = :playlistId AND content_id = :contentId")
    suspend fun deleteWatchProgress(playlistId: String, contentId: String)

    /**
     * Earliest start first.
     */
    @Query("SELECT * FROM scheduled_recordings ORDER BY start_time_ms ASC")
    fun observeScheduledRecordings(): Flow<List<ScheduledRecordingEntity>>

    /**
     * Same order as observeScheduledRecordings, read once.
     */
    @Query("SELECT * FROM scheduled_recordings ORDER BY start_time_ms ASC")
    suspend fun getScheduledRecordings(): List<ScheduledRecordingEntity>

    /**
     * An existing id is overwritten, not duplicated.
     */
    @Upsert suspend fun upsertScheduledRecording(item: ScheduledRecordingEntity)

    /**
     * Deletes by id; unknown ids change nothing.
     */
    @Query("DELETE FROM scheduled_recordings WHERE id = :id")
    suspend fun deleteScheduledRecording(id: String)

    /**
     * Null when no scheduled recording has this id.
     */
    @Query("SELECT * FROM scheduled_recordings WHERE id = :id")
    suspend fun getScheduledRecording(id: String): ScheduledRecordingEntity?

    @Query("SELECT * FROM recordings ORDER BY updated_at_ms DESC, created_at_ms DESC")
    fun observeRecordings(): Flow<List<RecordingEntity>>

    /**
     * Most recently updated first; equal updated_at_ms values fall back to the newer
     * created_at_ms.
     */
    @Query("SELECT * FROM recordings ORDER BY updated_at_ms DESC, created_at_ms DESC")
    suspend fun getRecordings(): List<RecordingEntity>

    /**
     * Writes every column of the row.
     */
    @Upsert suspend fun upsertRecording(item: RecordingEntity)

    /**
     * Deletes one recording by id; an unknown id changes nothing.
     */
    @Query("DELETE FROM recordings WHERE id = :id")
    suspend fun deleteRecording(id: String)

    /**
     * Touches only these two columns; since updated_at_ms changes, the row moves to the front of
     * observeRecordings. An unknown id updates nothing.
     */
    @Query("UPDATE recordings SET progress_ms = :progressMs, updated_at_ms = :updatedAtMs WHERE id = :id")
    suspend fun updateRecordingProgress(id: String, progressMs: Long, updatedAtMs: Long)

    /**
     * Null when no recording has this id.
     */
    @Query("SELECT * FROM recordings WHERE id = :id")
    suspend fun getRecording(id: String): RecordingEntity?

    @Query("SELECT * FROM recordings WHERE file_path = :filePath OR download_id = :filePath LIMIT 1")
    suspend fun getRecordingByPath(filePath: String): RecordingEntity?

    @Query("DELETE FROM recordings WHERE file_path = :filePath OR download_id = :filePath")
    suspend fun deleteRecordingByPath(filePath: String)

    /**
     * NOCASE sorts "news" and "News" together; SQLite folds only ASCII letters.
     */
    @Query("SELECT * FROM custom_groups WHERE playlist_id = :playlistId ORDER BY name COLLATE NOCASE ASC")
    fun observeCustomGroups(playlistId: String): Flow<List<CustomChannelGroupEntity>>

    /**
     * Same as observeCustomGroups, read once.
     */
    @Query("SELECT * FROM custom_groups WHERE playlist_id = :playlistId ORDER BY name COLLATE NOCASE ASC")
    suspend fun getCustomGroupsForPlaylist(playlistId: String): List<CustomChannelGroupEntity>

    /**
     * Spans all playlists, same name order.
     */
    @Query("SELECT * FROM custom_groups ORDER BY name COLLATE NOCASE ASC")
    suspend fun getAllCustomGroups(): List<CustomChannelGroupEntity>

    /**
     * Replaces a group with the same id.
     */
    @Upsert suspend fun upsertCustomGroup(item: CustomChannelGroupEntity)

    /**
     * Deletes a group by id; an unknown id changes nothing.
     */
    @Query("DELETE FROM custom_groups WHERE id = :id")
    suspend fun deleteCustomGroup(id: String)

    /**
     * Hints for every playlist and hour of this profile, unordered.
     */
    @Query("SELECT * FROM smart_zap WHERE profile_id = :profileId")
    fun observeSmartZapHints(profileId: String): Flow<List<SmartZapEntity>>

    /**
     * Same rows as observeSmartZapHints, read once.
     */
    @Query("SELECT * FROM smart_zap WHERE profile_id = :profileId")
    suspend fun getSmartZapHints(profileId: String): List<SmartZapEntity>

    /**
     * Spans all profiles; most watched first, then most recently updated.
     */
    @Query("SELECT * FROM smart_zap ORDER BY watch_count DESC, updated_at_ms DESC")
    suspend fun getAllSmartZapHints(): List<SmartZapEntity>

    /**
     * One hint per profile, playlist, channel and hour, or null.
     */
    @Query("SELECT * FROM smart_zap WHERE profile_id = :profileId AND playlist_id = :playlistId AND channel_id = :channelId AND hour_of_day = :hourOfDay LIMIT 1")
    suspend fun getSmartZap(profileId: String, playlistId: String, channelId: String, hourOfDay: Int): SmartZapEntity?

    @Upsert suspend fun upsertSmartZap(item: SmartZapEntity)

    /**
     * Ranks one hour's hints by score, ties by watch_count, and returns at most limit rows.
     */
    @Query("SELECT * FROM smart_zap WHERE profile_id = :profileId AND playlist_id = :playlistId AND hour_of_day = :hourOfDay ORDER BY score DESC, watch_count DESC LIMIT :limit")
    suspend fun getSmartZapSuggestions(profileId: String, playlistId: String, hourOfDay: Int, limit: Int): List<SmartZapEntity>

    /**
     * Unordered, one playlist.
     */
    @Query("SELECT * FROM channel_preferences WHERE playlist_id = :playlistId")
    fun observeChannelPrefs(playlistId: String): Flow<List<ChannelPreferenceEntity>>

    /**
     * Same as observeChannelPrefs, read once.
     */
    @Query("SELECT * FROM channel_preferences WHERE playlist_id = :playlistId")
    suspend fun getChannelPrefsForPlaylist(playlistId: String): List<ChannelPreferenceEntity>

    /**
     * Spans all playlists.
     */
    @Query("SELECT * FROM channel_preferences")
    suspend fun getAllChannelPrefs(): List<ChannelPreferenceEntity>

    /**
     * Replaces the row with the same key.
     */
    @Upsert suspend fun upsertChannelPref(item: ChannelPreferenceEntity)

    /**
     * Unordered, one playlist.
     */
    @Query("SELECT * FROM group_preferences WHERE playlist_id = :playlistId")
    fun observeGroupPrefs(playlistId: String): Flow<List<GroupPreferenceEntity>>

    /**
     * Same as observeGroupPrefs, read once.
     */
    @Query("SELECT * FROM group_preferences WHERE playlist_id = :playlistId")
    suspend fun getGroupPrefsForPlaylist(playlistId: String): List<GroupPreferenceEntity>

    /**
     * Spans all playlists.
     */
    @Query("SELECT * FROM group_preferences")
    suspend fun getAllGroupPrefs(): List<GroupPreferenceEntity>

    /**
     * Replaces the row with the same key.
     */
    @Upsert suspend fun upsertGroupPref(item: GroupPreferenceEntity)

    /**
     * Most recently added first.
     */
    @Query("SELECT * FROM custom_m3u_channels WHERE playlist_id = :playlistId ORDER BY added_at_ms DESC")
    suspend fun getCustomM3uChannelsForPlaylist(playlistId: String): List<CustomM3uChannelEntity>

    /**
     * Same rows and order, re-emitted on change.
     */
    @Query("SELECT * FROM custom_m3u_channels WHERE playlist_id = :playlistId ORDER BY added_at_ms DESC")
    fun observeCustomM3uChannels(playlistId: String): Flow<List<CustomM3uChannelEntity>>

    /**
     * Spans all playlists, unordered.
     */
    @Query("SELECT * FROM custom_m3u_channels")
    suspend fun getAllCustomM3uChannels(): List<CustomM3uChannelEntity>

    /**
     * Replaces the channel with the same key.
     */
    @Upsert suspend fun upsertCustomM3uChannel(item: CustomM3uChannelEntity)

    /**
     * channelId is matched against the id column, and only inside the given playlist.
     */
    @Query("DELETE FROM custom_m3u_channels WHERE playlist_id = :playlistId AND id = :channelId")
    suspend fun deleteCustomM3uChannel(playlistId: String, channelId: String)

    /**
     * key is quoted because KEY is an SQLite keyword; returns null when unset.
     */
    @Query("SELECT * FROM settings WHERE `key` = :key LIMIT 1")
    suspend fun getSetting(key: String): SettingsEntity?

    @Query("SELECT * FROM settings WHERE `key` LIKE :prefix ORDER BY `key` ASC")
    suspend fun getSettingsWithPrefix(prefix: String): List<SettingsEntity>

    /**
     * Writing an existing key replaces its value.
     */
    @Upsert suspend fun upsertSetting(item: SettingsEntity)

    /**
     * Removing a missing key is a no-op.
     */
    @Query("DELETE FROM settings WHERE `key` = :key")
    suspend fun deleteSetting(key: String)

    // ── Channel override CRUD ──────────────────────────────────────────────

    @Upsert suspend fun upsertChannelOverride(item: ChannelOverrideEntity)

    /**
     * Unordered, one playlist.
     */
    @Query("SELECT * FROM channel_overrides WHERE playlist_id = :playlistId")
    fun observeChannelOverrides(playlistId: String): Flow<List<ChannelOverrideEntity>>

    /**
     * Same as observeChannelOverrides, read once.
     */
    @Query("SELECT * FROM channel_overrides WHERE playlist_id = :playlistId")
    suspend fun getChannelOverridesForPlaylist(playlistId: String): List<ChannelOverrideEntity>

    /**
     * Spans all playlists.
     */
    @Query("SELECT * FROM channel_overrides")
    suspend fun getAllChannelOverrides(): List<ChannelOverrideEntity>

    /**
     * Removes one channel's override in one playlist.
     */
    @Query("DELETE FROM channel_overrides WHERE playlist_id = :playlistId AND channel_id = :channelId")
    suspend fun deleteChannelOverride(playlistId: String, channelId: String)

    /**
     * Removes every override of one playlist.
     */
    @Query("DELETE FROM channel_overrides WHERE playlist_id = :playlistId")
    suspend fun deleteChannelOverridesForPlaylist(playlistId: String)

    // ── Channels cache CRUD ────────────────────────────────────────────────

    @Upsert suspend fun upsertChannelCache(item: ChannelCacheEntity)

    /**
     * At most one cached row per playlist is returned; null if none.
     */
    @Query("SELECT * FROM channels_cache WHERE playlist_id = :playlistId LIMIT 1")
    suspend fun getChannelCache(playlistId: String): ChannelCacheEntity?

    @Query("SELECT * FROM channels_cache")
    suspend fun getAllChannelCaches(): List<ChannelCacheEntity>

    /**
     * Drops one playlist's cached channels.
     */
    @Query("DELETE FROM channels_cache WHERE playlist_id = :playlistId")
    suspend fun deleteChannelCache(playlistId: String)

    /**
     * Drops the cache for all playlists.
     */
    @Query("DELETE FROM channels_cache")
    suspend fun clearChannelCache()

    /**
     * At most one row per playlist; null if none.
     */
    @Query("SELECT * FROM epg_cache WHERE playlist_id = :playlistId LIMIT 1")
    suspend fun getEpgCache(playlistId: String): EpgCacheEntity?

    @Query("SELECT * FROM epg_cache")
    suspend fun getAllEpgCache(): List<EpgCacheEntity>

    /**
     * Replaces the cached row with the same key.
     */
    @Upsert suspend fun upsertEpgCache(item: EpgCacheEntity)

    /**
     * Drops one playlist's EPG cache.
     */
    @Query("DELETE FROM epg_cache WHERE playlist_id = :playlistId")
    suspend fun deleteEpgCache(playlistId: String)

    /**
     * Drops the EPG cache for all playlists.
     */
    @Query("DELETE FROM epg_cache")
    suspend fun clearEpgCache()

    // ── Favorite programs CRUD ─────────────────────────────────────────────

    @Upsert suspend fun upsertEpgFavoriteProgram(item: EpgFavoriteProgramEntity)

    /**
     * Most recently added first.
     */
    @Query("SELECT * FROM epg_favorite_programs ORDER BY added_at_ms DESC")
    fun observeEpgFavoritePrograms(): Flow<List<EpgFavoriteProgramEntity>>

    /**
     * Unordered.
     */
    @Query("SELECT * FROM epg_favorite_programs")
    suspend fun getEpgFavoritePrograms(): List<EpgFavoriteProgramEntity>

    /**
     * Deletes one saved program by id.
     */
    @Query("DELETE FROM epg_favorite_programs WHERE id = :id")
    suspend fun deleteEpgFavoriteProgram(id: String)

    /**
     * A row goes once either its start or its end is at or before beforeMs, so a program still
     * airing is removed too: start 1000, end 5000, beforeMs 2000 deletes it.
     */
    @Query("DELETE FROM epg_favorite_programs WHERE id IN (SELECT id FROM epg_favorite_programs WHERE start_ms <= :beforeMs OR end_ms <= :beforeMs)")
    suspend fun deletePastEpgFavoritePrograms(beforeMs: Long)

    // ── Locked Groups CRUD ──────────────────────────────────────────────────

    @Query("SELECT * FROM locked_groups WHERE playlist_id = :playlistId")
    suspend fun getLockedGroupsForPlaylist(playlistId: String): List<LockedGroupEntity>

    /**
     * Unordered, one playlist.
     */
    @Query("SELECT * FROM locked_groups WHERE playlist_id = :playlistId")
    fun observeLockedGroups(playlistId: String): Flow<List<LockedGroupEntity>>

    /**
     * Spans all playlists.
     */
    @Query("SELECT * FROM locked_groups")
    suspend fun getAllLockedGroups(): List<LockedGroupEntity>

    /**
     * Replaces the row with the same key.
     */
    @Upsert suspend fun upsertLockedGroup(item: LockedGroupEntity)

    /**
     * Unlocks one group by name in one playlist.
     */
    @Query("DELETE FROM locked_groups WHERE playlist_id = :playlistId AND group_name = :groupName")
    suspend fun deleteLockedGroup(playlistId: String, groupName: String)

    // ── Kids Allowed Groups CRUD ────────────────────────────────────────────

    @Query("SELECT * FROM kids_allowed_groups WHERE playlist_id = :playlistId")
    suspend fun getKidsAllowedGroupsForPlaylist(playlistId: String): List<KidsAllowedGroupEntity>

    /**
     * Unordered, one playlist.
     */
    @Query("SELECT * FROM kids_allowed_groups WHERE playlist_id = :playlistId")
    fun observeKidsAllowedGroups(playlistId: String): Flow<List<KidsAllowedGroupEntity>>

    /**
     * Spans all playlists.
     */
    @Query("SELECT * FROM kids_allowed_groups")
    suspend fun getAllKidsAllowedGroups(): List<KidsAllowedGroupEntity>

    /**
     * Replaces the row with the same key.
     */
    @Upsert suspend fun upsertKidsAllowedGroup(item: KidsAllowedGroupEntity)

    /**
     * Removes one allowed group by name.
     */
    @Query("DELETE FROM kids_allowed_groups WHERE playlist_id = :playlistId AND group_name = :groupName")
    suspend fun deleteKidsAllowedGroup(playlistId: String, groupName: String)

    /**
     * Removes every allowed group of one playlist.
     */
    @Query("DELETE FROM kids_allowed_groups WHERE playlist_id = :playlistId")
    suspend fun clearKidsAllowedGroupsForPlaylist(playlistId: String)

    // ── Series Link Rules ──────────────────────────────────────────────────────

    @Upsert suspend fun upsertSeriesLinkRule(item: SeriesLinkRuleEntity)

    // ── Hidden Bouquets CRUD ────────────────────────────────────────────

    @Query("SELECT * FROM hidden_bouquets WHERE playlist_id = :playlistId")
    suspend fun getHiddenBouquetsForPlaylist(playlistId: String): List<HiddenBouquetEntity>

    /**
     * Unordered, one playlist.
     */
    @Query("SELECT * FROM hidden_bouquets WHERE playlist_id = :playlistId")
    fun observeHiddenBouquets(playlistId: String): Flow<List<HiddenBouquetEntity>>

    /**
     * Spans all playlists.
     */
    @Query("SELECT * FROM hidden_bouquets")
    suspend fun getAllHiddenBouquets(): List<HiddenBouquetEntity>

    /**
     * Replaces the row with the same key.
     */
    @Upsert suspend fun upsertHiddenBouquet(item: HiddenBouquetEntity)

    /**
     * Unhides one category in one playlist.
     */
    @Query("DELETE FROM hidden_bouquets WHERE playlist_id = :playlistId AND category_id = :categoryId")
    suspend fun deleteHiddenBouquet(playlistId: String, categoryId: String)

    /**
     * Orders by updated_at_ms, while getSeriesLinkRules orders by created_at_ms, so the two can
     * list rules in different orders.
     */
    @Query("SELECT * FROM series_link_rules ORDER BY updated_at_ms DESC")
    fun observeSeriesLinkRules(): Flow<List<SeriesLinkRuleEntity>>

    /**
     * Newest created first, enabled and disabled alike.
     */
    @Query("SELECT * FROM series_link_rules ORDER BY created_at_ms DESC")
    suspend fun getSeriesLinkRules(): List<SeriesLinkRuleEntity>

    /**
     * Only rows with enabled = 1, most recently updated first.
     */
    @Query("SELECT * FROM series_link_rules WHERE enabled = 1 ORDER BY updated_at_ms DESC")
    suspend fun getEnabledSeriesLinkRules(): List<SeriesLinkRuleEntity>

    /**
     * Deletes one rule by id.
     */
    @Query("DELETE FROM series_link_rules WHERE id = :id")
    suspend fun deleteSeriesLinkRule(id: String)

    /**
     * Room binds the Boolean as 1 or 0, which matches enabled = 1 in getEnabledSeriesLinkRules.
     */
    @Query("UPDATE series_link_rules SET enabled = :enabled WHERE id = :id")
    suspend fun setSeriesLinkRuleEnabled(id: String, enabled: Boolean)

    // ── EPG Reminders (Notifications) ──────────────────────────────────────────

    @Query("SELECT * FROM epg_reminders WHERE start_ms > :nowMs AND notified = 0 ORDER BY start_ms ASC")
    suspend fun getPendingEpgReminders(nowMs: Long): List<EpgReminderEntity>

    /**
     * Earliest start first, notified or not.
     */
    @Query("SELECT * FROM epg_reminders ORDER BY start_ms ASC")
    fun observeEpgReminders(): Flow<List<EpgReminderEntity>>

    /**
     * Same order as observeEpgReminders, read once.
     */
    @Query("SELECT * FROM epg_reminders ORDER BY start_ms ASC")
    suspend fun getEpgReminders(): List<EpgReminderEntity>

    /**
     * Replaces the reminder with the same id.
     */
    @Upsert suspend fun upsertEpgReminder(item: EpgReminderEntity)

    /**
     * Once flagged, getPendingEpgReminders skips the row, but it stays until deleted.
     */
    @Query("UPDATE epg_reminders SET notified = 1 WHERE id = :id")
    suspend fun markEpgReminderNotified(id: String)

    /**
     * Deletes one reminder by id.
     */
    @Query("DELETE FROM epg_reminders WHERE id = :id")
    suspend fun deleteEpgReminder(id: String)

    /**
     * Deletes reminders starting at or before beforeMs, notified or not.
     */
    @Query("DELETE FROM epg_reminders WHERE id IN (SELECT id FROM epg_reminders WHERE start_ms <= :beforeMs)")
    suspend fun deletePastEpgReminders(beforeMs: Long)

    // ── EPG Program Notes ──────────────────────────────────────────────────────

    @Upsert suspend fun upsertEpgProgramNote(item: EpgProgramNoteEntity)

    /**
     * Most recently updated first.
     */
    @Query("SELECT * FROM epg_program_notes ORDER BY updated_at_ms DESC")
    fun observeEpgProgramNotes(): Flow<List<EpgProgramNoteEntity>>

    /**
     * Same order as observeEpgProgramNotes, read once.
     */
    @Query("SELECT * FROM epg_program_notes ORDER BY updated_at_ms DESC")
    suspend fun getEpgProgramNotes(): List<EpgProgramNoteEntity>

    /**
     * id is matched against program_id; null when the program has no note.
     */
    @Query("SELECT * FROM epg_program_notes WHERE program_id = :id LIMIT 1")
    suspend fun getEpgProgramNote(id: String): EpgProgramNoteEntity?

    @Query("DELETE FROM epg_program_notes WHERE program_id = :id")
    suspend fun deleteEpgProgramNote(id: String)

    // ── EPG Keyword Alerts ─────────────────────────────────────────────────────

    @Upsert suspend fun upsertEpgKeywordAlert(item: EpgKeywordAlertEntity)

    /**
     * Most recently updated first.
     */
    @Query("SELECT * FROM epg_keyword_alerts ORDER BY updated_at_ms DESC")
    fun observeEpgKeywordAlerts(): Flow<List<EpgKeywordAlertEntity>>

    /**
     * Same order as observeEpgKeywordAlerts, read once.
     */
    @Query("SELECT * FROM epg_keyword_alerts ORDER BY updated_at_ms DESC")
    suspend fun getEpgKeywordAlerts(): List<EpgKeywordAlertEntity>

    /**
     * Only rows with enabled = 1.
     */
    @Query("SELECT * FROM epg_keyword_alerts WHERE enabled = 1 ORDER BY updated_at_ms DESC")
    suspend fun getEnabledEpgKeywordAlerts(): List<EpgKeywordAlertEntity>

    /**
     * Deletes one alert by id.
     */
    @Query("DELETE FROM epg_keyword_alerts WHERE id = :id")
    suspend fun deleteEpgKeywordAlert(id: String)

}
