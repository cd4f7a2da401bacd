/*
 * Persists local app data through one facade: Room rows go through ObnofenDao, while panel_token,
 * allow_cleartext_hosts and the parental PIN and block settings go to SecureSettings. Many small
 * options live as plain text or JSON under keys of the Room settings table. Most typed accessors
 * call getSetting or setSetting, then parse the text and fall back to a default when it is
 * missing, malformed or not an allowed option. Profile-scoped calls treat a null profile id as the
 * active profile, and most profile methods first create a default profile when none exist. Health
 * and failover data share one JSON payload whose read-modify-write steps are serialized by a
 * mutex.
 */
package com.obnofen.app.data.local

import com.obnofen.app.data.epg.EpgReminderTemplate
import com.obnofen.app.data.epg.EpgReminderTemplatePreset
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.profile.ProfileDataExporter
import com.obnofen.app.data.profile.ProfileDataImporter
import com.obnofen.app.data.security.CredentialVault
import com.obnofen.app.data.security.SecureSettings
import com.obnofen.app.data.settings.EpgMiniBarZapScope
import com.obnofen.shared.backup.BackupBookmarkDto
import com.obnofen.shared.backup.BackupChannelCacheDto
import com.obnofen.shared.backup.BackupFavoriteDto
import com.obnofen.shared.backup.BackupProfileDataDto
import com.obnofen.shared.backup.BackupProfileMetaDto
import com.obnofen.shared.backup.BackupSmartZapDto
import com.obnofen.shared.backup.BackupWatchHistoryDto
import com.obnofen.shared.failover.ChannelAlternateDto
import com.obnofen.shared.failover.FailoverConfig
import com.obnofen.shared.failover.FailoverGroupDto
import com.obnofen.shared.health.ChannelHealthEntry
import com.obnofen.shared.panel.HealthSync
import com.obnofen.shared.panel.HealthSync.HealthStorePayload
import com.obnofen.shared.panel.HealthSync.HealthSyncDto
import com.obnofen.shared.playlist.PlaylistDiffSyncCloud
import com.obnofen.shared.playlist.PlaylistDiffSyncDefaults
import com.obnofen.shared.playlist.PlaylistDiffSyncLogEntry
import com.obnofen.shared.playlist.PlaylistDiffSyncPair
import com.obnofen.shared.profile.ProfileSyncCloud
import com.obnofen.shared.protocol.XtreamUserInfo
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.tmdb.TmdbCachePayload
import com.obnofen.shared.ui.MultiviewLayout
import com.obnofen.shared.ui.MultiviewPreset
import java.security.MessageDigest
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Settings key for the TMDB cache JSON, read by loadTmdbCache and written by saveTmdbCache. Its
 * text equals the companion's KEY_TMDB_CACHE, so both names address the same row.
 */
private const val TMDB_CACHE_KEY = "tmdb_cache_json"
/**
 * Settings key holding the playlist diff-sync pairs as a JSON list. It has the same text as the
 * companion's KEY_PLAYLIST_DIFF_SYNC_PAIRS_JSON.
 */
private const val PLAYLIST_DIFF_SYNC_PAIRS_KEY = "playlist_diff_sync_pairs_json"

/**
 * Wraps the DAO, adding timestamps, bookmark ids and pruning after inserts.
 *
 * Wraps ObnofenDao; every read here is a suspend call that goes through the dao.
 *
 * Keeps no state of its own; every write goes straight to the dao passed in.
 */
class LocalStore(
    private val dao: ObnofenDao,
    internal val credentialVault: CredentialVault,
    private val secureSettings: SecureSettings,
) {

    /**
     * Each list the DAO flow emits is mapped again, with credentialVault::decrypt handed to
     * toModel as its String-to-String converter, so decryption runs again on every emission.
     */
    fun observePlaylists(): Flow<List<Playlist>> =
        dao.observePlaylists().map { it.map { p -> p.toModel(credentialVault::decrypt) } }

    /**
     * One-shot counterpart of observePlaylists, using the same decrypt converter.
     */
    suspend fun getPlaylists(): List<Playlist> = dao.getPlaylists().map { it.toModel(credentialVault::decrypt) }

    /**
     * Replace-all: the table is cleared before the upsert, so a playlist missing from the argument
     * is deleted and an empty list leaves none.
     */
    suspend fun savePlaylists(playlists: List<Playlist>) {
        dao.clearPlaylists()
        // Each model is converted with credentialVault::encrypt, the counterpart of the decrypt
        // used by the readers, so rows written here must be read back through those readers.
        dao.upsertPlaylists(playlists.map { it.toEntity(credentialVault::encrypt) })
    }

    /**
     * A blank stored version is reported as null, the same as an absent key.
     */
    suspend fun getPlaylistSyncVersion(): String? = getSetting(KEY_PLAYLIST_SYNC_VERSION)?.takeIf { it.isNotBlank() }

    suspend fun setPlaylistSyncVersion(version: String) = setSetting(KEY_PLAYLIST_SYNC_VERSION, version)

    /**
     * Uses the same blank-to-null rule as the sync version; the snapshot is kept as one JSON
     * string under its own key.
     */
    suspend fun getPlaylistSyncSnapshot(): String? =
        getSetting(KEY_PLAYLIST_SYNC_SNAPSHOT)?.takeIf { it.isNotBlank() }

    suspend fun setPlaylistSyncSnapshot(json: String) =
        setSetting(KEY_PLAYLIST_SYNC_SNAPSHOT, json)

    /**
     * A missing or non-numeric value reads as 0L.
     */
    suspend fun getLastEpgRefreshRequestedAtApplied(): Long =
        getSetting(KEY_LAST_EPG_REFRESH_REQUESTED_AT_APPLIED)?.toLongOrNull() ?: 0L

    suspend fun setLastEpgRefreshRequestedAtApplied(requestedAtMs: Long) =
        setSetting(KEY_LAST_EPG_REFRESH_REQUESTED_AT_APPLIED, requestedAtMs.toString())



    // ── Settings ────────────────────────────────────────────────────────────

    suspend fun getSetting(key: String): String? {
        // panel_token is read from SecureSettings instead of Room. A blank secure value is
        // returned as null, so a token cleared by deleteSetting (stored as "") looks the same as
        // one that was never set.
        if (key == "panel_token") {
            val secureValue = secureSettings.getPanelToken()
            if (secureValue.isNotBlank()) {
                return secureValue
            }
            return null
        }

        // allow_cleartext_hosts follows the same SecureSettings route and blank-to-null rule as
        // panel_token.
        if (key == "allow_cleartext_hosts") {
            val secureValue = secureSettings.getAllowCleartextHosts()
            if (secureValue.isNotBlank()) {
                return secureValue
            }
            return null
        }

        // Other settings remain in Room.
        return dao.getSetting(key)?.value
    }

    /** EPG cache TTL in minutes; falls back to 30 when unset or not an allowed option. */
    suspend fun getEpgCacheTtlMinutes(): Int =
        getSetting("epg_cache_ttl_minutes")?.toIntOrNull()
            ?.takeIf { it in ChannelCache.EPG_TTL_MINUTE_OPTIONS }
            ?: 30

    /**
     * A value outside ChannelCache.EPG_TTL_MINUTE_OPTIONS is written as 30 rather than moved to
     * the nearest option, which matches the reader's fallback.
     */
    suspend fun setEpgCacheTtlMinutes(minutes: Int) {
        val clamped = minutes.takeIf { it in ChannelCache.EPG_TTL_MINUTE_OPTIONS }
            ?: 30
        setSetting("epg_cache_ttl_minutes", clamped.toString())
    }

    /**
     * Routes the same two keys as getSetting to SecureSettings and writes their values as given,
     * so passing "" makes getSetting return null for them. Any other key is upserted as a
     * SettingsEntity row in Room.
     */
    suspend fun setSetting(key: String, value: String) {
        if (key == "panel_token") {
            secureSettings.setPanelToken(value)
            return
        }

        if (key == "allow_cleartext_hosts") {
            secureSettings.setAllowCleartextHosts(value)
            return
        }

        dao.upsertSetting(SettingsEntity(key = key, value = value))
    }

    /**
     * The two secure keys are not removed but overwritten with "", which getSetting then reports
     * as null; any other key loses its Room row.
     */
    suspend fun deleteSetting(key: String) {
        if (key == "panel_token") {
            secureSettings.setPanelToken("")
            return
        }

        if (key == "allow_cleartext_hosts") {
            secureSettings.setAllowCleartextHosts("")
            return
        }

        dao.deleteSetting(key)
    }

    /**
     * SecureSettings does all of the host merging; only the panel URL is passed through.
     */
    suspend fun mergePanelHostIntoCleartextHosts(panelUrl: String) {
        secureSettings.mergePanelHostIntoCleartextHosts(panelUrl)
    }

    /**
     * Reads the Room table directly and skips the secure routing. For panel_token or
     * allow_cleartext_hosts it returns whatever Room row still exists, not the SecureSettings
     * value.
     */
    suspend fun getLegacyRoomSetting(key: String): String? =
        dao.getSetting(key)?.value

    /**
     * Removes a Room row even for the two keys that deleteSetting would redirect to
     * SecureSettings.
     */
    suspend fun deleteLegacyRoomSetting(key: String) {
        dao.deleteSetting(key)
    }

    // ── Profiles ────────────────────────────────────────────────────────────

    fun observeProfiles(): Flow<List<LocalProfileEntity>> = dao.observeProfiles()

    /**
     * ensureDefaultProfile runs first, so an empty table yields a list holding just the new
     * default profile.
     */
    suspend fun listProfiles(): List<LocalProfileEntity> {
        ensureDefaultProfile()
        return dao.getProfiles()
    }

    /**
     * Falls back to the id "default" when no profile row is flagged active.
     */
    suspend fun getActiveProfileId(): String {
        ensureDefaultProfile()
        return dao.getActiveProfile()?.id ?: "default"
    }

    /**
     * Every profile is deactivated before the target is activated, which keeps at most one active
     * flag. The id is not checked against the existing profiles.
     */
    suspend fun setActiveProfile(profileId: String) {
        ensureDefaultProfile()
        dao.deactivateAllProfiles()
        dao.activateProfile(profileId)
    }

    /**
     * A blank or whitespace-only name returns null and writes nothing. The new profile gets a
     * random UUID and starts inactive. Without an explicit avatarColor, it takes a color derived
     * from the trimmed name through avatarColorForSeed.
     */
    suspend fun createProfile(name: String, avatarColor: Int? = null): LocalProfileEntity? {
        ensureDefaultProfile()
        val trimmed = name.trim()
        if (trimmed.isBlank()) return null
        val now = System.currentTimeMillis()
        val profile = LocalProfileEntity(
            id = UUID.randomUUID().toString(),
            name = trimmed,
            isActive = false,
            avatarColor = avatarColor ?: LocalProfileEntity.avatarColorForSeed(trimmed),
            createdAtMs = now
        )
        dao.upsertProfile(profile)
        return profile
    }

    /**
     * Unknown ids are a silent no-op. A null or blank name keeps the stored name, a null color
     * keeps the stored color, and copy carries isActive and pinHash over unchanged.
     */
    suspend fun updateProfile(id: String, name: String? = null, avatarColor: Int? = null) {
        ensureDefaultProfile()
        val existing = dao.getProfile(id) ?: return
        val updated = existing.copy(
            name = name?.trim()?.takeIf { it.isNotBlank() } ?: existing.name,
            avatarColor = avatarColor ?: existing.avatarColor
        )
        dao.upsertProfile(updated)
    }



    /**
     * Deletes only the profile rows; favorites, history, bookmarks and smart-zap rows stay. The
     * next method that calls ensureDefaultProfile recreates the default profile.
     */
    suspend fun clearAllProfilesForBackup() {
        dao.deleteAllProfiles()
    }

    // ── Profile PIN ───────────────────────────────────────────────────────────

    /** Store a hash of the PIN for the given profile. */
    suspend fun setProfilePin(profileId: String, pin: String) {
        ensureDefaultProfile()
        val profile = dao.getProfile(profileId) ?: return
        // Unknown profile ids are ignored. The PIN is stored as the unsalted SHA-256 hex produced
        // by hashProfilePin.
        dao.upsertProfile(profile.copy(pinHash = hashProfilePin(pin)))
    }

    /** Return true when [pin] matches the stored hash; false when the profile or its PIN is missing. */
    suspend fun verifyProfilePin(profileId: String, pin: String): Boolean {
        ensureDefaultProfile()
        val profile = dao.getProfile(profileId) ?: return false
        val storedHash = profile.pinHash ?: return false
        // Plain string comparison of lowercase hex digests, so a hash stored through
        // importProfilePin matches only if it uses the same format.
        return hashProfilePin(pin) == storedHash
    }

    /** Remove the PIN from the profile. */
    suspend fun clearProfilePin(profileId: String) {
        ensureDefaultProfile()
        val profile = dao.getProfile(profileId) ?: return
        // Returning early when no PIN is set avoids an upsert that would change nothing.
        if (profile.pinHash == null) return
        dao.upsertProfile(profile.copy(pinHash = null))
    }

    suspend fun getProfile(profileId: String): LocalProfileEntity? {
        ensureDefaultProfile()
        return dao.getProfile(profileId)
    }

    // Imported profiles are never stored as the active one.
    suspend fun importProfile(profile: LocalProfileEntity) {
        // Unlike most profile writes, this does not call ensureDefaultProfile first, so importing
        // into an empty table creates no default row until a later call does.
        dao.upsertProfile(profile.copy(isActive = false))
    }

    /**
     * The hash is stored as received, without hashing it again, and a null pinHash removes the
     * PIN. Unknown profile ids are ignored.
     */
    suspend fun importProfilePin(profileId: String, pinHash: String?) {
        ensureDefaultProfile()
        val profile = dao.getProfile(profileId) ?: return
        dao.upsertProfile(profile.copy(pinHash = pinHash))
    }

    /**
     * Returns false for "default" and for ids with no profile row. Otherwise it deletes that
     * profile's favorites, watch history, bookmarks and smart-zap rows, then the profile itself,
     * and returns true.
     */
    suspend fun deleteProfile(profileId: String): Boolean {
        ensureDefaultProfile()
        if (profileId == "default") return false
        if (dao.getProfiles().none { it.id == profileId }) return false
        // Computed before the deletion because the active row is gone afterwards. When the deleted
        // profile was active, "default" is activated in its place.
        val wasActive = dao.getActiveProfile()?.id == profileId
        dao.deleteAllFavoritesForProfile(profileId)
        dao.deleteAllWatchHistoryForProfile(profileId)
        dao.deleteAllBookmarksForProfile(profileId)
        dao.deleteAllSmartZapForProfile(profileId)
        dao.deleteProfile(profileId)
        if (wasActive) {
            dao.deactivateAllProfiles()
            dao.activateProfile("default")
        }
        return true
    }

    /**
     * Parental PIN data lives only in SecureSettings; this exposes the stored hash so a backup can
     * carry it.
     */
    fun getParentalPinHashForBackup(): String? = secureSettings.getParentalPinHash()



    /**
     * Writes the hash as given, without hashing it again; this is the counterpart of
     * getParentalPinHashForBackup.
     */
    fun restoreParentalPinHash(hash: String) {
        secureSettings.setParentalPinHash(hash)
    }

    /**
     * Creates the active "default" profile only when the table is empty. It runs at the start of
     * most profile methods, so an empty table gets one profile on first use.
     */
    private suspend fun ensureDefaultProfile() {
        if (dao.getProfiles().isEmpty()) {
            val now = System.currentTimeMillis()
            dao.upsertProfile(
                LocalProfileEntity(
                    id = "default",
                    name = "Domyślny",
                    isActive = true,
                    avatarColor = LocalProfileEntity.avatarColorForSeed("default"),
                    createdAtMs = now
                )
            )
        }
    }

    fun observeFavorites(profileId: String): Flow<List<FavoriteEntity>> =
        dao.observeFavorites(profileId)

    // A null profileId falls back to the active profile.
    suspend fun getFavorites(profileId: String? = null): List<FavoriteEntity> =
        dao.getFavorites(profileId ?: getActiveProfileId())

    /**
     * addedAt is set to the current time on each call, and a null profileId resolves to the active
     * profile before the entity is built.
     */
    suspend fun upsertFavorite(
        playlistId: String,
        channelId: String,
        channelName: String,
        profileId: String? = null
    ) {
        upsertFavoriteEntity(
            FavoriteEntity(
                profileId = profileId ?: getActiveProfileId(),
                channelId = channelId,
                playlistId = playlistId,
                channelName = channelName,
                addedAt = System.currentTimeMillis()
            )
        )
    }

    /**
     * Writes the entity as given and keeps its profileId and addedAt; applyProfileDataSync uses it
     * to store synced favorites unchanged.
     */
    suspend fun upsertFavoriteEntity(item: FavoriteEntity) {
        dao.upsertFavorite(item)
    }

    suspend fun deleteFavorite(
        playlistId: String,
        channelId: String,
        profileId: String? = null
    ) {
        // A null profileId resolves to the active profile, and the row is found by profile,
        // playlist and channel id together.
        dao.deleteFavorite(profileId ?: getActiveProfileId(), playlistId, channelId)
    }

    suspend fun getChannelCache(playlistId: String): ChannelCacheEntity? =
        dao.getChannelCache(playlistId)

    suspend fun getAllChannelCaches(): List<ChannelCacheEntity> = dao.getAllChannelCaches()

    /**
     * cachedAtMs comes from the caller, not the clock, so a cache applied from sync keeps its
     * original time.
     */
    suspend fun saveChannelCache(playlistId: String, jsonPayload: String, cachedAtMs: Long) {
        dao.upsertChannelCache(
            ChannelCacheEntity(
                playlistId = playlistId,
                jsonPayload = jsonPayload,
                cachedAtMs = cachedAtMs
            )
        )
    }

    suspend fun getEpgCache(playlistId: String): EpgCacheEntity? = dao.getEpgCache(playlistId)

    suspend fun getAllEpgCache(): List<EpgCacheEntity> = dao.getAllEpgCache()

    suspend fun saveEpgCache(playlistId: String, jsonPayload: String, cachedAtMs: Long) {
        dao.upsertEpgCache(
            EpgCacheEntity(
                playlistId = playlistId,
                jsonPayload = jsonPayload,
                cachedAtMs = cachedAtMs
            )
        )
    }

    /**
     * Drops both the channel cache and the EPG cache of one playlist; clearEpgCacheForPlaylist
     * below drops only the EPG part.
     */
    suspend fun clearCacheForPlaylist(playlistId: String) {
        dao.deleteChannelCache(playlistId)
        dao.deleteEpgCache(playlistId)
    }

    suspend fun clearEpgCacheForPlaylist(playlistId: String) {
        dao.deleteEpgCache(playlistId)
    }

    /**
     * Empties both cache tables for every playlist.
     */
    suspend fun clearAllCache() {
        dao.clearChannelCache()
        dao.clearEpgCache()
    }

    /**
     * Parental PIN and block settings are held only in SecureSettings; these methods forward to it
     * and do not touch Room.
     */
    fun hasParentalPin(): Boolean = secureSettings.hasParentalPin()

    fun setParentalPinHash(hash: String) = secureSettings.setParentalPinHash(hash)

    fun clearParentalPin() = secureSettings.clearParentalPin()

    fun verifyParentalPin(pin: String): Boolean = secureSettings.verifyParentalPin(pin)

    fun isParentalBlockEnabled(): Boolean = secureSettings.isParentalBlockEnabled()

    fun setParentalBlockEnabled(enabled: Boolean) {
        secureSettings.setParentalBlockEnabled(enabled)
    }

    /**
     * Watch progress is addressed by playlist and content id with no profile id, so all profiles
     * share it and deleteProfile leaves it in place.
     */
    suspend fun upsertWatchProgress(item: WatchProgressEntity) {
        dao.upsertWatchProgress(item)
    }

    suspend fun getWatchProgress(playlistId: String, contentId: String): WatchProgressEntity? {
        return dao.getWatchProgress(playlistId, contentId)
    }

    fun observeWatchProgress(playlistId: String): Flow<List<WatchProgressEntity>> {
        return dao.observeWatchProgress(playlistId)
    }

    /**
     * The DAO query decides how rows are ordered and limited.
     */
    suspend fun getRecentWatchProgress(limit: Int): List<WatchProgressEntity> {
        return dao.getRecentWatchProgress(limit)
    }

    suspend fun deleteWatchProgress(playlistId: String, contentId: String) {
        dao.deleteWatchProgress(playlistId, contentId)
    }

    fun observePlaybackBookmarks(profileId: String): Flow<List<PlaybackBookmarkEntity>> =
        dao.observePlaybackBookmarks(profileId)

    // A null profileId falls back to the active profile.
    suspend fun getPlaybackBookmarks(profileId: String? = null): List<PlaybackBookmarkEntity> =
        dao.getPlaybackBookmarks(profileId ?: getActiveProfileId())

    /**
     * Upserts the bookmark as given; unlike saveTimeshiftBookmark, no pruning follows.
     */
    suspend fun upsertPlaybackBookmark(item: PlaybackBookmarkEntity) {
        dao.upsertPlaybackBookmark(item)
    }

    suspend fun deletePlaybackBookmark(id: String) {
        dao.deletePlaybackBookmark(id)
    }


    /**
     * Keeps one timeshift bookmark per profile, playlist and channel. The id from
     * timeshiftBookmarkId is deterministic (for example "timeshift:p1:pl1:ch5"), so a later save
     * for the same channel overwrites the row. positionMs holds the offset behind live and
     * durationMs is 0.
     */
    suspend fun saveTimeshiftBookmark(
        profileId: String,
        playlistId: String,
        channelId: String,
        channelName: String,
        offsetBehindLiveMs: Long
    ) {
        // A zero or negative offset returns without writing.
        if (offsetBehindLiveMs <= 0L) return
        dao.upsertPlaybackBookmark(
            PlaybackBookmarkEntity(
                id = timeshiftBookmarkId(profileId, playlistId, channelId),
                profileId = profileId,
                contentType = BookmarkContentType.TIMESHIFT_BUFFER,
                playlistId = playlistId,
                contentId = channelId,
                title = channelName,
                positionMs = offsetBehindLiveMs,
                durationMs = 0L,
                channelId = channelId,
                createdAtMs = System.currentTimeMillis()
            )
        )
        // Pruning runs after the insert, so once a profile holds more than 20 timeshift bookmarks
        // the DAO trims it back to 20. The DAO query decides which ones are removed.
        dao.pruneTimeshiftBookmarks(profileId, 20)
    }

    /**
     * Returns null both when no bookmark exists and when its stored offset is not positive.
     */
    suspend fun restoreTimeshiftBookmark(
        profileId: String,
        playlistId: String,
        channelId: String
    ): Long? = dao.getTimeshiftBookmark(profileId, playlistId, channelId)?.positionMs?.takeIf { it > 0L }

    fun observeWatchHistory(profileId: String): Flow<List<WatchHistoryEntity>> = dao.observeWatchHistory(profileId)
    /**
     * A null profileId reads the active profile's history.
     */
    suspend fun getWatchHistory(profileId: String? = null) = dao.getWatchHistory(profileId ?: getActiveProfileId())

    /**
     * Each insert is followed by pruning the item's profile to 100 entries, so the cap holds per
     * profile, including for rows written by applyProfileDataSync.
     */
    suspend fun recordWatchHistory(item: WatchHistoryEntity) {
        dao.upsertWatchHistory(item)
        dao.pruneWatchHistory(item.profileId, 100)
    }

    suspend fun deleteWatchHistory(id: String) = dao.deleteWatchHistory(id)

    fun observeChannelPrefs(playlistId: String): Flow<List<ChannelPreferenceEntity>> = dao.observeChannelPrefs(playlistId)
    suspend fun getChannelPrefsForPlaylist(playlistId: String) = dao.getChannelPrefsForPlaylist(playlistId)
    /**
     * Builds a full entity on each call: an omitted customNumber is sent as null and an omitted
     * locked as false. No stored values are read first.
     */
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
     * Replace-all per playlist: the existing overrides are deleted, then each item is upserted one
     * by one, so an empty list clears the playlist's overrides.
     */
    suspend fun setChannelOverridesForPlaylist(playlistId: String, overrides: List<ChannelOverrideEntity>) {
        dao.deleteChannelOverridesForPlaylist(playlistId)
        overrides.forEach { dao.upsertChannelOverride(it) }
    }

    suspend fun upsertChannelOverride(item: ChannelOverrideEntity) = dao.upsertChannelOverride(item)
    suspend fun deleteChannelOverride(playlistId: String, channelId: String) = dao.deleteChannelOverride(playlistId, channelId)

    fun observeRecentChannels(): Flow<List<RecentChannelEntity>> = dao.observeRecentChannels()

    /**
     * Records the channel with the current time, then trims that playlist's recent list to the
     * size set in the parity settings.
     */
    suspend fun addRecentChannel(playlistId: String, channelId: String, channelName: String) {
        dao.upsertRecentChannel(
            RecentChannelEntity(
                playlistId = playlistId,
                channelId = channelId,
                channelName = channelName,
                watchedAtMs = System.currentTimeMillis()
            )
        )
        // Falls back to 10 entries if the settings can't be read.
        val keep = runCatching { getParitySettings().recentChannelCount }.getOrDefault(10).coerceIn(5, 50)
        // The stored count is clamped to 5..50 before pruning; for example, 3 becomes 5 and 80
        // becomes 50.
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
    /**
     * The current wall-clock time is passed along with the progress as the DAO's third argument.
     */
    suspend fun updateRecordingProgress(id: String, progressMs: Long) =
        dao.updateRecordingProgress(id, progressMs, System.currentTimeMillis())
    suspend fun deleteRecording(id: String) = dao.deleteRecording(id)
    suspend fun deleteRecordingByPath(filePath: String) = dao.deleteRecordingByPath(filePath)

    fun observeSeriesLinkRules(): Flow<List<SeriesLinkRuleEntity>> = dao.observeSeriesLinkRules()
    suspend fun getSeriesLinkRules(): List<SeriesLinkRuleEntity> = dao.getSeriesLinkRules()



    suspend fun getEnabledSeriesLinkRules(): List<SeriesLinkRuleEntity> = dao.getEnabledSeriesLinkRules()

    suspend fun upsertSeriesLinkRule(item: SeriesLinkRuleEntity) {
        dao.upsertSeriesLinkRule(item)
    }

    suspend fun deleteSeriesLinkRule(id: String) {
        dao.deleteSeriesLinkRule(id)
    }

    suspend fun setSeriesLinkRuleEnabled(id: String, enabled: Boolean) {
        dao.setSeriesLinkRuleEnabled(id, enabled)
    }

    /**
     * The raw string, which is null when the key is missing, is handed to
     * AppParitySettings.decode, and decode decides the fallback.
     */
    suspend fun getParitySettings(): AppParitySettings {
        return AppParitySettings.decode(getSetting("app_parity_settings_json"))
    }

    suspend fun getParitySettingsUpdatedAtMs(): Long {
        return getSetting("app_parity_settings_updated_at_ms")?.toLongOrNull() ?: 0L
    }

    /**
     * Writes the JSON and then its timestamp as two separate settings. updatedAtMs defaults to
     * now, and getParitySettingsUpdatedAtMs reads it back as 0 when it is missing.
     */
    suspend fun setParitySettings(settings: AppParitySettings, updatedAtMs: Long = System.currentTimeMillis()) {
        setSetting("app_parity_settings_json", AppParitySettings.encode(settings))
        setSetting("app_parity_settings_updated_at_ms", updatedAtMs.toString())
    }

    /**
     * Every health and failover method reads this single JSON setting; HealthStorePayload.decode
     * handles a missing value.
     */
    suspend fun loadHealthPayload(): HealthStorePayload {
        return HealthStorePayload.decode(getSetting("channel_health_payload_json"))
    }

    /**
     * Overwrites the whole payload. A caller that changes one part must load, copy and save, which
     * is why the read-modify-write paths below take healthWriteLock.
     */
    suspend fun saveHealthPayload(payload: HealthStorePayload) {
        setSetting("channel_health_payload_json", HealthStorePayload.encode(payload))
    }

    /**
     * Keyed by healthKey: playlist "pl1" and channel "ch7" give "pl1|ch7". If two entries share a
     * key, associateBy keeps the later one.
     */
    suspend fun getChannelHealthMap(): Map<String, ChannelHealthEntry> {
        return loadHealthPayload().entries
            .map { with(HealthSync) { it.toEntry() } }
            .associateBy { healthKey(it.playlistId, it.channelId) }
    }

    /** Probes of several channels store their entries at once; each read-modify-write of the payload waits for the last. */
    private val healthWriteLock = kotlinx.coroutines.sync.Mutex()

    /**
     * Runs under healthWriteLock so that concurrent probes do not overwrite each other's
     * read-modify-write. With 500 entries for other channels, the new report goes first and the
     * last entry of the old list is dropped.
     */
    suspend fun upsertChannelHealth(entry: ChannelHealthEntry) = healthWriteLock.withLock {
        val current = loadHealthPayload()
        val report = with(HealthSync) { entry.toReport() }
        // Newest report first, replacing any older one for the same channel; capped at 500 entries.
        val updated = (listOf(report) + current.entries.filterNot {
            it.playlistId == entry.playlistId && it.channelId == entry.channelId
        }).take(500)
        saveHealthPayload(current.copy(entries = updated))
    }

    /**
     * reportedAtMs is the time of this call, not when the stored health data last changed.
     */
    suspend fun toHealthSyncDto(): HealthSyncDto {
        // Reads without taking healthWriteLock, so the locked merge paths can call it from inside
        // their lock.
        val payload = loadHealthPayload()
        return HealthSyncDto(
            entries = payload.entries,
            failoverGroups = payload.failoverGroups,
            alternates = payload.alternates,
            reportedAtMs = System.currentTimeMillis()
        )
    }

    /**
     * A kotlinx Mutex is not reentrant, so this body may call only unlocked helpers such as
     * toHealthSyncDto and saveHealthPayload. Calling another locked method, such as
     * saveFailoverConfig, here would suspend forever.
     */
    suspend fun mergeAndApplyRemoteHealth(remote: HealthSyncDto): HealthSyncDto = healthWriteLock.withLock {
        // HealthSync.merge decides how local and remote entries, groups and alternates combine;
        // the local side is the current stored payload.
        val merged = HealthSync.merge(local = toHealthSyncDto(), remote = remote)
        // Only entries, failover groups and alternates are persisted; the merged reportedAtMs is
        // returned but not stored.
        saveHealthPayload(
            HealthStorePayload(
                entries = merged.entries,
                failoverGroups = merged.failoverGroups,
                alternates = merged.alternates
            )
        )
        merged
    }



    // Health sync merge and failover configuration read, update and removal helpers,
    // all built on the persisted health payload.

    suspend fun applyHealthEntriesMerge(remote: HealthSync.HealthSyncDto) = healthWriteLock.withLock {
        val local = toHealthSyncDto()
        val merged = HealthSync.mergeHealthEntries(local, remote)
        val payload = loadHealthPayload().copy(entries = merged.entries)
        saveHealthPayload(payload)
    }

    /**
     * Replaces all three stored lists with the dto's lists and does no merge against local data;
     * the dto's reportedAtMs is not stored.
     */
    suspend fun applyHealthSyncDto(dto: HealthSync.HealthSyncDto) {
        saveHealthPayload(HealthSync.HealthStorePayload(dto.entries, dto.failoverGroups, dto.alternates))
    }

    /**
     * Builds keys of the form "playlistId|channelId"; getChannelHealthMap uses them.
     */
    private fun healthKey(playlistId: String, channelId: String) = "$playlistId|$channelId"

    /**
     * A view over the payload's failover groups and alternates; health entries are not included.
     */
    suspend fun loadFailoverConfig(): FailoverConfig {
        val payload = loadHealthPayload()
        return FailoverConfig(groups = payload.failoverGroups, alternates = payload.alternates)
    }

    /**
     * Reloads the payload under the lock and replaces only the groups and alternates, so health
     * entries written by a concurrent probe are kept.
     */
    suspend fun saveFailoverConfig(config: FailoverConfig) = healthWriteLock.withLock {
        val payload = loadHealthPayload()
        saveHealthPayload(
            payload.copy(
                failoverGroups = config.groups,
                alternates = config.alternates,
            ),
        )
    }

    /**
     * An alternate that matches on playlist, channel and URL is removed before the new one is
     * appended. Re-adding therefore moves the alternate to the end instead of duplicating it.
     */
    suspend fun addChannelAlternate(alternate: ChannelAlternateDto) {
        val config = loadFailoverConfig()
        val alternates = config.alternates
            .filterNot {
                it.playlistId == alternate.playlistId &&
                    it.channelId == alternate.channelId &&
                    it.url == alternate.url
            } + alternate
        saveFailoverConfig(config.copy(alternates = alternates))
    }

    /**
     * Replaces any group with the same id and appends the new one at the end; alternates are
     * passed through unchanged.
     */
    suspend fun addFailoverGroup(group: FailoverGroupDto) {
        val config = loadFailoverConfig()
        val groups = config.groups.filterNot { it.id == group.id } + group
        saveFailoverConfig(config.copy(groups = groups, alternates = config.alternates))
    }

    /**
     * Removes groups by id, and an unknown id rewrites the same list. Alternates are left as they
     * are.
     */
    suspend fun removeFailoverGroup(groupId: String) {
        val config = loadFailoverConfig()
        val groups = config.groups.filterNot { it.id == groupId }
        saveFailoverConfig(config.copy(groups = groups))
    }

    /**
     * Does the same replace-and-append as addFailoverGroup, so an id that is not yet stored is
     * added rather than rejected.
     */
    suspend fun updateFailoverGroup(group: FailoverGroupDto) {
        val config = loadFailoverConfig()
        val groups = config.groups.filterNot { it.id == group.id } + group
        saveFailoverConfig(config.copy(groups = groups))
    }

    /**
     * Removes only an alternate that matches all three of playlist, channel and URL.
     */
    suspend fun removeChannelAlternate(playlistId: String, channelId: String, url: String) {
        val config = loadFailoverConfig()
        val alternates = config.alternates.filterNot {
            it.playlistId == playlistId && it.channelId == channelId && it.url == url
        }
        saveFailoverConfig(config.copy(alternates = alternates))
    }



    // Habilitado a menos que o valor seja exatamente "false"; ausência da chave conta como habilitado.
    suspend fun isStreamFailoverEnabled(): Boolean =
        getSetting("stream_failover_enabled") != "false"

    /**
     * Stores "true" or "false"; the reader treats any value other than "false" as enabled.
     */
    suspend fun setStreamFailoverEnabled(enabled: Boolean) =
        setSetting("stream_failover_enabled", enabled.toString())

    // ── Smart Zap ──────────────────────────────────────────────────────────────
    fun observeSmartZapHints(profileId: String): Flow<List<SmartZapEntity>> =
        dao.observeSmartZapHints(profileId)

    /**
     * A null profileId reads the active profile's hints.
     */
    suspend fun getSmartZapHints(profileId: String? = null): List<SmartZapEntity> =
        dao.getSmartZapHints(profileId ?: getActiveProfileId())

    suspend fun getAllSmartZapHints(): List<SmartZapEntity> =
        dao.getAllSmartZapHints()

    /**
     * Writes the row as given, tuneCount included, without reading the stored count;
     * recordSmartZapTune is the path that increments the count.
     */
    suspend fun appendSmartZapHint(item: SmartZapEntity) =
        dao.upsertSmartZap(item)

    /**
     * Counts tunes per profile, playlist, channel and hour of day. It reads the current row and
     * then writes a rebuilt one. For example, a third tune of a channel at 21h writes tuneCount 3
     * for hour 21. channelName and lastTunedMs always take the latest values.
     */
    suspend fun recordSmartZapTune(
        playlistId: String,
        channelId: String,
        channelName: String
    ) {
        val profileId = getActiveProfileId()
        // The hour (0–23) comes from the device's default time zone, so the same tune falls into a
        // different bucket after a time-zone change.
        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val now = System.currentTimeMillis()
        val existing = dao.getSmartZap(profileId, playlistId, channelId, hourOfDay)
        dao.upsertSmartZap(
            SmartZapEntity(
                profileId = profileId,
                playlistId = playlistId,
                channelId = channelId,
                channelName = channelName,
                hourOfDay = hourOfDay,
                tuneCount = (existing?.tuneCount ?: 0) + 1,
                lastTunedMs = now
            )
        )
    }

    /**
     * The DAO query does the ranking and filtering. A null profileId uses the active profile, and
     * limit defaults to 5.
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
     * Takes an explicit profile id, with no fallback to the active profile.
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
     * Each call writes a full row for the playlist and group name, with hidden and sortOrder as
     * given.
     */
    suspend fun upsertGroupPref(playlistId: String, groupName: String, hidden: Boolean, sortOrder: Int) =
        dao.upsertGroupPref(
            GroupPreferenceEntity(
                playlistId = playlistId,
                groupName = groupName,
                hidden = hidden,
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
    /**
     * These bulk reads pass no playlist or profile filter to the DAO.
     */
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
     * Collects only the category ids of the hidden bouquets; duplicates collapse in the set.
     */
    suspend fun getHiddenBouquetIdsForPlaylist(playlistId: String): Set<String> =
        getHiddenBouquetsForPlaylist(playlistId).map { it.categoryId }.toSet()

    /**
     * The category name is stored alongside the id; showBouquet deletes by playlist and category
     * id.
     */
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



    // ──────────────────────────────────────────
    //  App settings (key-value)
    // ──────────────────────────────────────────

    // Returns the settings whose keys start with the prefix, keyed without that prefix.
    suspend fun getSettingsWithPrefix(prefix: String): Map<String, String> =
        dao.getSettingsWithPrefix("$prefix%").associate { it.key.removePrefix(prefix) to it.value }


    /**
     * Writes every kind of saved user preference to the database, one entity at a time,
     * in the order of the parameters.
     */
    suspend fun applyUserPrefs(
        favorites: List<FavoriteEntity>,
        watchProgress: List<WatchProgressEntity>,
        channelPrefs: List<ChannelPreferenceEntity>,
        groupPrefs: List<GroupPreferenceEntity>,
        customGroups: List<CustomChannelGroupEntity>,
        channelOverrides: List<ChannelOverrideEntity>,
        recentChannels: List<RecentChannelEntity>,
        lockedGroups: List<LockedGroupEntity>,
        hiddenBouquets: List<HiddenBouquetEntity>,
        customM3uChannels: List<CustomM3uChannelEntity>,
        kidsAllowedGroups: List<KidsAllowedGroupEntity>,
        smartZapHints: List<SmartZapEntity>,
    ) {
        // Upsert-only merge: stored rows absent from these lists are kept and nothing is pruned
        // afterwards. Smart-zap hints go in with their stored tuneCount rather than being counted
        // again.
        favorites.forEach { dao.upsertFavorite(it) }
        watchProgress.forEach { dao.upsertWatchProgress(it) }
        channelPrefs.forEach { dao.upsertChannelPref(it) }
        groupPrefs.forEach { dao.upsertGroupPref(it) }
        customGroups.forEach { dao.upsertCustomGroup(it) }
        channelOverrides.forEach { dao.upsertChannelOverride(it) }
        recentChannels.forEach { dao.upsertRecentChannel(it) }
        lockedGroups.forEach { dao.upsertLockedGroup(it) }
        hiddenBouquets.forEach { dao.upsertHiddenBouquet(it) }
        customM3uChannels.forEach { dao.upsertCustomM3uChannel(it) }
        kidsAllowedGroups.forEach { dao.upsertKidsAllowedGroup(it) }
        smartZapHints.forEach { dao.upsertSmartZap(it) }
    }



    /**
     * Each map is keyed by playlist id and stored under the prefix plus that id; prefix
     * "subtitle_pref_" and playlist "pl1" give "subtitle_pref_pl1". Existing keys that are not in
     * the maps are left as they are.
     */
    suspend fun applyTrackPrefs(
        subtitlePrefs: Map<String, String>,
        audioPrefs: Map<String, String>,
        subtitleKeyPrefix: String,
        audioKeyPrefix: String
    ) {
        subtitlePrefs.forEach { (playlistId, value) ->
            setSetting("$subtitleKeyPrefix$playlistId", value)
        }
        audioPrefs.forEach { (playlistId, value) ->
            setSetting("$audioKeyPrefix$playlistId", value)
        }
    }

    // EPG reminders
    fun observeEpgReminders(): Flow<List<EpgReminderEntity>> = dao.observeEpgReminders()

    suspend fun getEpgReminders(): List<EpgReminderEntity> = dao.getEpgReminders()

    /**
     * nowMs defaults to the current time; the DAO query decides which reminders count as pending.
     */
    suspend fun getPendingEpgReminders(nowMs: Long = System.currentTimeMillis()): List<EpgReminderEntity> {
        return dao.getPendingEpgReminders(nowMs)
    }

    suspend fun upsertEpgReminder(item: EpgReminderEntity) {
        dao.upsertEpgReminder(item)
    }

    /**
     * Replace-all: stored reminders whose id is not in the list are deleted first, then every
     * given reminder is upserted, so an empty list removes all reminders.
     */
    suspend fun applyEpgReminders(reminders: List<EpgReminderEntity>) {
        val ids = reminders.map { it.id }.toSet()
        getEpgReminders().filter { it.id !in ids }.forEach { deleteEpgReminder(it.id) }
        reminders.forEach { upsertEpgReminder(it) }
    }

    suspend fun deleteEpgReminder(id: String) {
        dao.deleteEpgReminder(id)
    }

    suspend fun markEpgReminderNotified(id: String) {
        dao.markEpgReminderNotified(id)
    }

    /**
     * beforeMs defaults to now; the DAO query decides which timestamp it is compared against.
     */
    suspend fun deletePastEpgReminders(beforeMs: Long = System.currentTimeMillis()) {
        dao.deletePastEpgReminders(beforeMs)
    }

    // EPG program notes
    fun observeEpgProgramNotes(): Flow<List<EpgProgramNoteEntity>> = dao.observeEpgProgramNotes()

    suspend fun getEpgProgramNotes(): List<EpgProgramNoteEntity> = dao.getEpgProgramNotes()

    suspend fun getEpgProgramNote(id: String): EpgProgramNoteEntity? = dao.getEpgProgramNote(id)

    suspend fun upsertEpgProgramNote(item: EpgProgramNoteEntity) {
        dao.upsertEpgProgramNote(item)
    }

    /**
     * Applies the same replace-all as applyEpgReminders to program notes.
     */
    suspend fun applyEpgProgramNotes(notes: List<EpgProgramNoteEntity>) {
        val ids = notes.map { it.id }.toSet()
        getEpgProgramNotes().filter { it.id !in ids }.forEach { deleteEpgProgramNote(it.id) }
        notes.forEach { upsertEpgProgramNote(it) }
    }

    suspend fun deleteEpgProgramNote(id: String) {
        dao.deleteEpgProgramNote(id)
    }

    // EPG favorite programs
    fun observeEpgFavoritePrograms(): Flow<List<EpgFavoriteProgramEntity>> = dao.observeEpgFavoritePrograms()

    suspend fun getEpgFavoritePrograms(): List<EpgFavoriteProgramEntity> = dao.getEpgFavoritePrograms()

    suspend fun upsertEpgFavoriteProgram(item: EpgFavoriteProgramEntity) {
        dao.upsertEpgFavoriteProgram(item)
    }


    // Replaces the stored favorites with the given list: favorites missing from it are
    // deleted together with their reminders, the rest are upserted and their reminders synced.
    suspend fun applyEpgFavoritePrograms(programs: List<EpgFavoriteProgramEntity>) {
        // Reminders share their favorite's id, which is why deleting by it.id also removes the
        // matching reminder.
        val remoteIds = programs.map { it.id }.toSet()
        getEpgFavoritePrograms()
            .filter { it.id !in remoteIds }
            .forEach {
                deleteEpgFavoriteProgram(it.id)
                deleteEpgReminder(it.id)
            }
        programs.forEach {
            upsertEpgFavoriteProgram(it)
            // For a program that has already started, any existing reminder is left untouched and
            // no new one is written.
            syncEpgReminderForFavorite(it)
        }
    }

    suspend fun deleteEpgFavoriteProgram(id: String) {
        dao.deleteEpgFavoriteProgram(id)
    }

    suspend fun deletePastEpgFavoritePrograms(beforeMs: Long = System.currentTimeMillis()) {
        dao.deletePastEpgFavoritePrograms(beforeMs)
    }

    // Only programs that have not started yet get a reminder.
    suspend fun syncEpgReminderForFavorite(favorite: EpgFavoriteProgramEntity) {
        // The reminder reuses the favorite's id, so each favorite maps to at most one reminder and
        // re-syncing overwrites it rather than adding another.
        if (favorite.programStartMs <= System.currentTimeMillis()) return
        upsertEpgReminder(
            EpgReminderEntity(
                favorite.id,
                favorite.playlistId,
                favorite.channelId,
                favorite.programTitle,
                favorite.programStartMs,
                false
            )
        )
    }

    fun observeEpgKeywordAlerts(): Flow<List<EpgKeywordAlertEntity>> = dao.observeEpgKeywordAlerts()
    suspend fun getEpgKeywordAlerts(): List<EpgKeywordAlertEntity> = dao.getEpgKeywordAlerts()
    suspend fun getEnabledEpgKeywordAlerts(): List<EpgKeywordAlertEntity> = dao.getEnabledEpgKeywordAlerts()

    suspend fun upsertEpgKeywordAlert(item: EpgKeywordAlertEntity) {
        dao.upsertEpgKeywordAlert(item)
    }

    // Replaces the stored keyword alerts with the given list.
    suspend fun applyEpgKeywordAlerts(alerts: List<EpgKeywordAlertEntity>) {
        // An empty list deletes every stored alert.
        val remoteIds = alerts.map { it.id }.toSet()
        getEpgKeywordAlerts()
            .filter { it.id !in remoteIds }
            .forEach { deleteEpgKeywordAlert(it.id) }
        alerts.forEach { upsertEpgKeywordAlert(it) }
    }

    suspend fun deleteEpgKeywordAlert(id: String) {
        dao.deleteEpgKeywordAlert(id)
    }

    /**
     * A missing key and unparsable JSON both yield an empty list.
     */
    suspend fun getEpgReminderTemplates(): List<EpgReminderTemplate> {
        val raw = getSetting("epg_reminder_templates_json") ?: return emptyList()
        return runCatching {
            json.decodeFromString<List<EpgReminderTemplate>>(raw)
        }.getOrDefault(emptyList())
    }

    /**
     * Overwrites the whole stored list.
     */
    suspend fun setEpgReminderTemplates(templates: List<EpgReminderTemplate>) {
        setSetting("epg_reminder_templates_json", json.encodeToString(templates))
    }

    /**
     * Plain alias of setEpgReminderTemplates: the stored list is replaced, not merged.
     */
    suspend fun applyEpgReminderTemplates(templates: List<EpgReminderTemplate>) {
        setEpgReminderTemplates(templates)
    }

    /**
     * Opt-in flag: only the exact text "true" enables it, so a missing key reads as off, unlike
     * the flags here that test != "false".
     */
    suspend fun isEpgReminderTemplatesAutoApplyEnabled(): Boolean =
        getSetting("epg_reminder_templates_auto_apply") == "true"

    suspend fun setEpgReminderTemplatesAutoApplyEnabled(enabled: Boolean) {
        setSetting("epg_reminder_templates_auto_apply", enabled.toString())
    }

    /**
     * Missing or unreadable JSON yields an empty list, as with the reminder templates.
     */
    suspend fun getCustomEpgTemplatePresets(): List<EpgReminderTemplatePreset> {
        val raw = getSetting("custom_epg_template_presets_json") ?: return emptyList()
        return runCatching {
            json.decodeFromString<List<EpgReminderTemplatePreset>>(raw)
        }.getOrDefault(emptyList())
    }



    suspend fun setCustomEpgTemplatePresets(presets: List<EpgReminderTemplatePreset>) {
        setSetting("custom_epg_template_presets_json", json.encodeToString(presets))
    }

    /**
     * Any decoding failure, caught as Throwable, yields an empty set. The result is a fresh
     * mutable set, so the caller may change it without affecting storage.
     */
    suspend fun getDismissedAnnouncementIds(): MutableSet<String> {
        val raw = getSetting("dismissed_announcement_ids") ?: return mutableSetOf()
        return try { json.decodeFromString<List<String>>(raw).toMutableSet() } catch (_: Throwable) { mutableSetOf() }
    }

    /**
     * Read-modify-write of the whole list; adding an id that is already present changes nothing
     * except that the list is rewritten.
     */
    suspend fun dismissAnnouncementId(id: String) {
        val set = getDismissedAnnouncementIds()
        set.add(id)
        setSetting("dismissed_announcement_ids", json.encodeToString(set.toList()))
    }

    // ── EPG keyword reminder notifications ────────────────────────────────────
    // Tracks keys ending in "|startMs" so each one is notified only once.
    suspend fun getEpgKeywordNotifiedIds(): MutableSet<String> {
        // A decoding failure yields an empty set, so all earlier notification keys are forgotten.
        val raw = getSetting("epg_keyword_notified_json") ?: return mutableSetOf()
        return try { json.decodeFromString<List<String>>(raw).toMutableSet() } catch (_: Throwable) { mutableSetOf() }
    }

    /**
     * Adds one key and rewrites the whole JSON list; a duplicate key does not grow it.
     */
    suspend fun markEpgKeywordNotified(id: String) {
        val set = getEpgKeywordNotifiedIds()
        set.add(id)
        setSetting("epg_keyword_notified_json", json.encodeToString(set.toList()))
    }

    /**
     * Drops keys whose text after the last '|' is a number below beforeMs and keeps the rest. With
     * beforeMs 2000, "a|1000" is removed while "a|3000" and "a|x" stay. An empty set returns
     * without writing.
     */
    suspend fun pruneEpgKeywordNotifications(beforeMs: Long) {
        val set = getEpgKeywordNotifiedIds()
        if (set.isEmpty()) return
        val pruned = set.filter { key ->
            val ts = key.substringAfterLast('|').toLongOrNull()
            ts == null || ts >= beforeMs
        }
        setSetting("epg_keyword_notified_json", json.encodeToString(pruned))
    }

    /**
     * Default-on flag: any stored value other than "false", or no value at all, counts as enabled.
     */
    suspend fun isPlayerGesturesEnabled(): Boolean {
        return getSetting("player_gestures_enabled") != "false"
    }

    suspend fun setPlayerGesturesEnabled(enabled: Boolean) {
        setSetting("player_gestures_enabled", enabled.toString())
    }

    /**
     * Follows the same default-on rule as player gestures.
     */
    suspend fun isPlayerZoomEnabled(): Boolean {
        return getSetting("player_zoom_enabled") != "false"
    }

    suspend fun setPlayerZoomEnabled(enabled: Boolean) {
        setSetting("player_zoom_enabled", enabled.toString())
    }

    suspend fun isVolumeZoneGesturesEnabled(): Boolean {
        val stored = getSetting("volume_zone_gestures_enabled")
        // Until this key is written, the value follows isPlayerGesturesEnabled, so gestures stored
        // as "false" with no value of its own read as false. Once any value is stored here, only
        // "false" disables it.
        return if (stored != null) {
            stored != "false"
        } else {
            isPlayerGesturesEnabled()
        }
    }

    suspend fun setVolumeZoneGesturesEnabled(enabled: Boolean) {
        setSetting("volume_zone_gestures_enabled", enabled.toString())
    }

    /**
     * Default-on, like the other flags tested with != "false".
     */
    suspend fun isShowHdrBadgeEnabled(): Boolean {
        return getSetting("show_hdr_badge") != "false"
    }



    suspend fun setShowHdrBadgeEnabled(enabled: Boolean) {
        setSetting(KEY_SHOW_HDR_BADGE, enabled.toString())
    }

    /**
     * Opt-in: enabled only when stored as exactly "true".
     */
    suspend fun isShowPlayerStatsEnabled(): Boolean =
        getSetting(KEY_SHOW_PLAYER_STATS) == "true"

    suspend fun setShowPlayerStatsEnabled(enabled: Boolean) {
        setSetting(KEY_SHOW_PLAYER_STATS, enabled.toString())
    }

    suspend fun isFavoritesQuickBarEnabled(): Boolean =
        getSetting(KEY_FAVORITES_QUICK_BAR_ENABLED) != "false"

    suspend fun setFavoritesQuickBarEnabled(enabled: Boolean) {
        setSetting(KEY_FAVORITES_QUICK_BAR_ENABLED, enabled.toString())
    }

    suspend fun isFavoritesOnlyFilterEnabled(): Boolean =
        getSetting(KEY_FAVORITES_ONLY_FILTER) == "true"

    suspend fun setFavoritesOnlyFilterEnabled(enabled: Boolean) {
        setSetting(KEY_FAVORITES_ONLY_FILTER, enabled.toString())
    }

    /**
     * A blank stored filter is reported as null, the same as when none is stored.
     */
    suspend fun getChannelGroupFilter(): String? =
        getSetting(KEY_CHANNEL_GROUP_FILTER)?.takeIf { it.isNotBlank() }

    /**
     * A null or blank group deletes the key instead of storing an empty string.
     */
    suspend fun setChannelGroupFilter(group: String?) {
        if (group.isNullOrBlank()) {
            deleteSetting(KEY_CHANNEL_GROUP_FILTER)
        } else {
            setSetting(KEY_CHANNEL_GROUP_FILTER, group)
        }
    }

    /**
     * Playlist "pl1" and channel "ch9" give the key "audio_pref_pl1|ch9"; returns null when
     * nothing is stored.
     */
    suspend fun getChannelAudioPreference(playlistId: String, channelId: String): String? =
        getSetting(channelAudioPreferenceKey(playlistId, channelId))

    suspend fun setChannelAudioPreference(
        playlistId: String,
        channelId: String,
        preference: String,
    ) {
        setSetting(
            channelAudioPreferenceKey(playlistId, channelId),
            preference,
        )
    }

    /**
     * Uses the same key scheme with the "subtitle_pref_" prefix.
     */
    suspend fun getChannelSubtitlePreference(playlistId: String, channelId: String): String? =
        getSetting(channelSubtitlePreferenceKey(playlistId, channelId))

    suspend fun setChannelSubtitlePreference(
        playlistId: String,
        channelId: String,
        preference: String,
    ) {
        setSetting(
            channelSubtitlePreferenceKey(playlistId, channelId),
            preference,
        )
    }

    /**
     * Default-on: only a stored "false" disables remembering the audio choice.
     */
    suspend fun isRememberChannelAudioEnabled(): Boolean =
        getSetting(KEY_REMEMBER_CHANNEL_AUDIO_ENABLED) != "false"

    suspend fun setRememberChannelAudioEnabled(enabled: Boolean) {
        setSetting(KEY_REMEMBER_CHANNEL_AUDIO_ENABLED, enabled.toString())
    }

    suspend fun isRememberChannelSubtitleEnabled(): Boolean =
        getSetting(KEY_REMEMBER_CHANNEL_SUBTITLE_ENABLED) != "false"

    suspend fun setRememberChannelSubtitleEnabled(enabled: Boolean) {
        setSetting(KEY_REMEMBER_CHANNEL_SUBTITLE_ENABLED, enabled.toString())
    }

    /** Whether the EPG mini bar is shown; enabled unless stored as "false". */
    suspend fun isEpgMiniBarEnabled(): Boolean =
        getSetting(KEY_EPG_MINI_BAR_ENABLED) != "false"

    suspend fun setEpgMiniBarEnabled(enabled: Boolean) {
        setSetting(KEY_EPG_MINI_BAR_ENABLED, enabled.toString())
    }

    /** Scope of channels the EPG mini bar zaps through. */
    suspend fun getEpgMiniBarZapScope(): EpgMiniBarZapScope =
        EpgMiniBarZapScope.fromStoredValue(
            getSetting(KEY_EPG_MINI_BAR_ZAP_SCOPE)
        )

    /**
     * Stored as the scope's storedValue; the reader passes a possibly null string to
     * fromStoredValue.
     */
    suspend fun setEpgMiniBarZapScope(scope: EpgMiniBarZapScope) {
        setSetting(KEY_EPG_MINI_BAR_ZAP_SCOPE, scope.storedValue)
    }

    /** Whether zapping from the EPG mini bar skips locked channels. */
    suspend fun isEpgMiniBarSkipLockedEnabled(): Boolean =
        getSetting(KEY_EPG_MINI_BAR_SKIP_LOCKED) != "false"

    suspend fun setEpgMiniBarSkipLockedEnabled(enabled: Boolean) {
        setSetting(KEY_EPG_MINI_BAR_SKIP_LOCKED, enabled.toString())
    }



    // Newest entries first; at most 20 are kept. Unreadable JSON yields an empty log.
    suspend fun getDvrCleanupLog(): List<DvrCleanupLogEntry> {
        val raw = getSetting("dvr_cleanup_log_json") ?: return emptyList()
        return runCatching {
            json.decodeFromString(ListSerializer(DvrCleanupLogEntry.serializer()), raw)
        }.getOrDefault(emptyList())
            .take(20)
    }

    /**
     * An empty list writes nothing. All new entries share one timestamp and go before the old log,
     * and the result is cut to 20. Deleting 25 recordings therefore keeps the first 20 of them and
     * drops the older log.
     */
    suspend fun appendDvrCleanupLog(deleted: List<RecordingLibraryItem>) {
        if (deleted.isEmpty()) return
        val now = System.currentTimeMillis()
        val entries = deleted.map {
            DvrCleanupLogEntry(
                it.name,
                it.sizeBytes,
                now,
            )
        }
        val updated = (entries + getDvrCleanupLog()).take(20)
        setSetting(
            "dvr_cleanup_log_json",
            json.encodeToString(ListSerializer(DvrCleanupLogEntry.serializer()), updated),
        )
    }

    /**
     * Deletes the key, which getDvrCleanupLog reads as an empty log.
     */
    suspend fun clearDvrCleanupLog() {
        deleteSetting("dvr_cleanup_log_json")
    }

    /**
     * Whitespace is trimmed, and a blank id reads as null.
     */
    suspend fun getDefaultMultiviewPresetId(): String? =
        getSetting("default_multiview_preset_id")?.trim()?.takeIf(String::isNotBlank)

    suspend fun setDefaultMultiviewPresetId(id: String?) {
        // A null, empty or whitespace-only id deletes the key; anything else is stored trimmed.
        val trimmed = id?.trim().orEmpty()
        if (trimmed.isBlank()) {
            deleteSetting("default_multiview_preset_id")
        } else {
            setSetting("default_multiview_preset_id", trimmed)
        }
    }

    /**
     * Default-on flags: only a stored "false" disables boot resume or the recent-channels rail.
     */
    suspend fun isBootResumeLastChannelEnabled(): Boolean =
        getSetting("boot_resume_last_channel_enabled") != "false"

    suspend fun setBootResumeLastChannelEnabled(enabled: Boolean) {
        setSetting("boot_resume_last_channel_enabled", enabled.toString())
    }

    suspend fun isRecentChannelsRailEnabled(): Boolean =
        getSetting("recent_channels_rail_enabled") != "false"

    suspend fun setRecentChannelsRailEnabled(enabled: Boolean) {
        setSetting("recent_channels_rail_enabled", enabled.toString())
    }

    /**
     * Opt-in: only an exact "true" enables the quality OSD, and the same holds for binge mode and
     * error auto-skip below.
     */
    suspend fun isStreamQualityOsdEnabled(): Boolean =
        getSetting("stream_quality_osd_enabled") == "true"

    suspend fun setStreamQualityOsdEnabled(enabled: Boolean) {
        setSetting("stream_quality_osd_enabled", enabled.toString())
    }

    suspend fun isBingeModeEnabled(): Boolean =
        getSetting("binge_mode_enabled") == "true"

    suspend fun setBingeModeEnabled(enabled: Boolean) {
        setSetting("binge_mode_enabled", enabled.toString())
    }

    suspend fun isStreamErrorAutoSkipEnabled(): Boolean =
        getSetting("stream_error_auto_skip_enabled") == "true"

    suspend fun setStreamErrorAutoSkipEnabled(enabled: Boolean) {
        setSetting("stream_error_auto_skip_enabled", enabled.toString())
    }

    /**
     * Unlike the auto-skip switch itself, skipping locked channels defaults to on.
     */
    suspend fun isStreamErrorAutoSkipSkipLockedEnabled(): Boolean =
        getSetting("stream_error_auto_skip_skip_locked") != "false"

    suspend fun setStreamErrorAutoSkipSkipLockedEnabled(enabled: Boolean) {
        setSetting("stream_error_auto_skip_skip_locked", enabled.toString())
    }


    /**
     * Opt-in, like DVR auto cleanup below.
     */
    suspend fun isDvrConflictAutoResolveEnabled(): Boolean =
        getSetting("dvr_conflict_auto_resolve_enabled") == "true"

    suspend fun setDvrConflictAutoResolveEnabled(enabled: Boolean) {
        setSetting("dvr_conflict_auto_resolve_enabled", enabled.toString())
    }

    suspend fun isDvrAutoCleanupEnabled(): Boolean =
        getSetting("dvr_auto_cleanup_enabled") == "true"

    suspend fun setDvrAutoCleanupEnabled(enabled: Boolean) {
        setSetting("dvr_auto_cleanup_enabled", enabled.toString())
    }

    /**
     * Defaults to 10, and a stored value not among DVR_AUTO_CLEANUP_MAX_GB_OPTIONS, such as 7,
     * also reads as 10. 0 is an accepted option and reads back as 0.
     */
    suspend fun getDvrAutoCleanupMaxGb(): Int =
        getSetting("dvr_auto_cleanup_max_gb")?.toIntOrNull()
            ?.takeIf { it in DVR_AUTO_CLEANUP_MAX_GB_OPTIONS } ?: 10

    suspend fun setDvrAutoCleanupMaxGb(gb: Int) {
        // Values outside the options are stored as 10 rather than rounded to a neighbouring
        // option.
        val validated = if (gb in DVR_AUTO_CLEANUP_MAX_GB_OPTIONS) gb else 10
        setSetting("dvr_auto_cleanup_max_gb", validated.toString())
    }

    /**
     * Defaults to 10 seconds; a value outside STREAM_ERROR_AUTO_SKIP_SECONDS_OPTIONS, such as 45,
     * also reads as 10.
     */
    suspend fun getStreamErrorAutoSkipSeconds(): Int =
        getSetting("stream_error_auto_skip_seconds")?.toIntOrNull()
            ?.takeIf { it in STREAM_ERROR_AUTO_SKIP_SECONDS_OPTIONS } ?: 10

    suspend fun setStreamErrorAutoSkipSeconds(seconds: Int) {
        // Invalid values are stored as 10.
        val validated = if (seconds in STREAM_ERROR_AUTO_SKIP_SECONDS_OPTIONS) seconds else 10
        setSetting("stream_error_auto_skip_seconds", validated.toString())
    }

    /**
     * Missing or non-numeric text reads as 1.0. Any value not within 0.001 of an option snaps to
     * 1.0, so 1.25 reads as 1.0 while 1.5 stays 1.5.
     */
    suspend fun getPlaybackSpeed(): Float {
        val stored = getSetting("playback_speed")?.toFloatOrNull() ?: 1.0f
        return snapPlaybackSpeed(stored)
    }

    suspend fun setPlaybackSpeed(speed: Float) {
        // The speed is snapped before it is stored, so only option values are written.
        setSetting("playback_speed", snapPlaybackSpeed(speed).toString())
    }

    /**
     * Defaults to 5; values outside OSD_AUTO_HIDE_SECONDS_OPTIONS, such as 3, read as 5.
     */
    suspend fun getOsdAutoHideSeconds(): Int =
        getSetting("osd_auto_hide_seconds")?.toIntOrNull()
            ?.takeIf { it in OSD_AUTO_HIDE_SECONDS_OPTIONS } ?: 5

    suspend fun setOsdAutoHideSeconds(seconds: Int) {
        val validated = if (seconds in OSD_AUTO_HIDE_SECONDS_OPTIONS) seconds else 5
        setSetting("osd_auto_hide_seconds", validated.toString())
    }

    /**
     * MultiviewLayout.fromStoredValue does the parsing and supplies the fallback for a missing
     * value.
     */
    suspend fun getMultiviewLayout(): MultiviewLayout =
        MultiviewLayout.fromStoredValue(getSetting("multiview_layout"))

    suspend fun setMultiviewLayout(layout: MultiviewLayout) {
        setSetting("multiview_layout", layout.toStoredValue())
    }

    /**
     * Unreadable JSON gives an empty list. Presets with a blank id or name are dropped, and only
     * the first five of the rest are returned.
     */
    suspend fun getMultiviewPresets(): List<MultiviewPreset> {
        val raw = getSetting("multiview_presets_json") ?: return emptyList()
        return runCatching { json.decodeFromString(ListSerializer(MultiviewPreset.serializer()), raw) }
            .getOrDefault(emptyList())
            .filter { preset -> preset.id.isNotBlank() && preset.name.isNotBlank() }
            .take(5)
    }

    suspend fun setMultiviewPresets(presets: List<MultiviewPreset>) {
        // The same filter and cap are applied before writing, so the stored list already matches
        // what the reader returns.
        val safePresets = presets
            .filter { preset -> preset.id.isNotBlank() && preset.name.isNotBlank() }
            .take(5)
        setSetting(
            "multiview_presets_json",
            json.encodeToString(ListSerializer(MultiviewPreset.serializer()), safePresets),
        )
    }

    /**
     * Zero, negative or non-numeric values read as null.
     */
    suspend fun getLastSleepTimerMinutes(): Int? =
        getSetting("sleep_timer_last_minutes")?.toIntOrNull()?.takeIf { it > 0 }


    /**
     * Stored as given, so a 0 written here reads back as null.
     */
    suspend fun setLastSleepTimerMinutes(minutes: Int) {
        setSetting("sleep_timer_last_minutes", minutes.toString())
    }

    /**
     * Opt-in: only "true" enables kids mode.
     */
    suspend fun isKidsModeEnabled(): Boolean = getSetting("kids_mode_enabled") == "true"
    suspend fun setKidsModeEnabled(enabled: Boolean) = setSetting("kids_mode_enabled", enabled.toString())

    fun observeKidsAllowedGroups(playlistId: String): Flow<List<KidsAllowedGroupEntity>> = dao.observeKidsAllowedGroups(playlistId)
    suspend fun getKidsAllowedGroupsForPlaylist(playlistId: String): List<KidsAllowedGroupEntity> = dao.getKidsAllowedGroupsForPlaylist(playlistId)
    suspend fun getAllKidsAllowedGroups(): List<KidsAllowedGroupEntity> = dao.getAllKidsAllowedGroups()
    /**
     * An allowed group is identified by playlist and group name; disallowKidsGroup deletes by the
     * same pair.
     */
    suspend fun allowKidsGroup(playlistId: String, groupName: String) {
        dao.upsertKidsAllowedGroup(KidsAllowedGroupEntity(playlistId = playlistId, groupName = groupName))
    }
    suspend fun disallowKidsGroup(playlistId: String, groupName: String) {
        dao.deleteKidsAllowedGroup(playlistId, groupName)
    }

    suspend fun getSubtitleOffsetMs(playlistId: String): Int {
        // Missing or non-numeric offsets read as 0.
        val raw = getSetting(subtitleOffsetKey(playlistId))?.toIntOrNull() ?: 0
        // Clamped to ±5000 ms, then truncated toward zero to a 250 ms step: 7000 gives 5000, 260
        // gives 250 and -380 gives -250.
        return snapSubtitleOffsetMs(raw.coerceIn(-5000, 5000))
    }

    suspend fun setSubtitleOffsetMs(playlistId: String, offsetMs: Int) {
        // The same clamp and snap run before storing, so only in-range step values are written.
        val validated = snapSubtitleOffsetMs(offsetMs.coerceIn(-5000, 5000))
        setSetting(subtitleOffsetKey(playlistId), validated.toString())
    }
    /**
     * Reads true only for an exact "true".
     */
    suspend fun isOnboardingCompleted(): Boolean = getSetting("onboarding_completed") == "true"
    suspend fun setOnboardingCompleted(completed: Boolean) = setSetting("onboarding_completed", completed.toString())

    /**
     * EPG global search has no history of its own; both of these methods forward to the unified
     * search history.
     */
    suspend fun getEpgGlobalSearchHistory(): List<String> = getUnifiedSearchHistory()

    suspend fun addEpgGlobalSearchHistory(query: String) = addUnifiedSearchHistory(query)

    // Falls back to the legacy EPG search history and copies it into the unified key.
    suspend fun getUnifiedSearchHistory(): List<String> {
        val unifiedRaw = getSetting("unified_search_history_json")
        // A non-blank unified value is used even when it fails to parse, which returns an empty
        // list without consulting the legacy key.
        if (!unifiedRaw.isNullOrBlank()) {
            return runCatching { json.decodeFromString(ListSerializer(String.serializer()), unifiedRaw) }.getOrDefault(emptyList())
        }
        val legacyRaw = getSetting("epg_global_search_history_json") ?: return emptyList()
        val legacy = runCatching { json.decodeFromString(ListSerializer(String.serializer()), legacyRaw) }.getOrDefault(emptyList())
        // Only a non-empty legacy list is copied into the unified key, and the legacy key itself
        // is left in place.
        if (legacy.isNotEmpty()) {
            setSetting("unified_search_history_json", json.encodeToString(ListSerializer(String.serializer()), legacy))
        }
        return legacy
    }

    // Moves the query to the front and keeps at most 12 entries.
    suspend fun addUnifiedSearchHistory(query: String) {
        val trimmed = query.trim()
        // Blank queries are ignored, and the rest are stored trimmed.
        if (trimmed.isBlank()) return
        val current = getUnifiedSearchHistory()
        // Dedupe uses exact matches: with history [a, b, c], adding "b" gives [b, a, c]. A
        // thirteenth distinct query pushes the oldest one out.
        val updated = (listOf(trimmed) + current.filterNot { it == trimmed }).take(12)
        setSetting("unified_search_history_json", json.encodeToString(ListSerializer(String.serializer()), updated))
    }
    /**
     * Default-on: enabled unless stored as "false".
     */
    suspend fun isProfileAutoBackupEnabled(): Boolean = getSetting("profile_auto_backup_enabled") != "false"

    suspend fun setProfileAutoBackupEnabled(enabled: Boolean) = setSetting("profile_auto_backup_enabled", enabled.toString())

    /**
     * Stored as a JSON list and returned as a set; missing or unreadable JSON yields an empty set.
     */
    suspend fun getMergedPlaylistIds(): Set<String> {
        val raw = getSetting("merged_playlist_ids_json") ?: return emptySet()
        return runCatching { json.decodeFromString(ListSerializer(String.serializer()), raw).toSet() }.getOrDefault(emptySet())
    }

    suspend fun setMergedPlaylistIds(ids: Set<String>) {
        // The set is written as a list in its iteration order.
        setSetting("merged_playlist_ids_json", json.encodeToString(ListSerializer(String.serializer()), ids.toList()))
    }



    /**
     * A missing key passes null to TmdbCachePayload.decode, which decides the fallback.
     */
    suspend fun loadTmdbCache(): TmdbCachePayload {
        return TmdbCachePayload.decode(getSetting(TMDB_CACHE_KEY))
    }

    suspend fun saveTmdbCache(payload: TmdbCachePayload) {
        setSetting(TMDB_CACHE_KEY, TmdbCachePayload.encode(payload))
    }

    // --- Xtream user info ---
    suspend fun getXtreamUserInfo(playlistId: String): XtreamUserInfo? =
        XtreamUserInfo.decode(getSetting(xtreamUserInfoKey(playlistId)))

    /**
     * Stored per playlist under xtreamUserInfoKey; the reader returns whatever
     * XtreamUserInfo.decode gives for the stored text.
     */
    suspend fun saveXtreamUserInfo(playlistId: String, info: XtreamUserInfo) {
        setSetting(xtreamUserInfoKey(playlistId), XtreamUserInfo.encode(info))
    }

    // --- Series refresh time and snapshot ---
    suspend fun getSeriesLastRefresh(playlistId: String): Long? =
        getSetting(seriesLastRefreshKey(playlistId))?.toLongOrNull()

    /**
     * Stored as decimal milliseconds; the reader returns null when the value is missing or
     * non-numeric.
     */
    suspend fun setSeriesLastRefresh(playlistId: String, timestampMs: Long) {
        setSetting(seriesLastRefreshKey(playlistId), timestampMs.toString())
    }

    suspend fun getSeriesSnapshot(playlistId: String): Map<String, SeriesSnapshotEntry>? {
        // Unlike the list readers, this returns null both for a missing key and for JSON that
        // fails to decode, so callers cannot tell the two cases apart.
        val raw = getSetting(seriesSnapshotHashKey(playlistId)) ?: return null
        return runCatching {
            json.decodeFromString(
                MapSerializer(String.serializer(), SeriesSnapshotEntry.serializer()),
                raw
            )
        }.getOrNull()
    }

    /**
     * Overwrites the whole map for the playlist.
     */
    suspend fun setSeriesSnapshot(playlistId: String, snapshot: Map<String, SeriesSnapshotEntry>) {
        setSetting(
            seriesSnapshotHashKey(playlistId),
            json.encodeToString(
                MapSerializer(String.serializer(), SeriesSnapshotEntry.serializer()),
                snapshot
            )
        )
    }

    suspend fun getPlaylistDiffSyncPairs(): List<PlaylistDiffSyncPair> {
        val raw = getSetting(PLAYLIST_DIFF_SYNC_PAIRS_KEY) ?: return emptyList()
        val pairs = runCatching {
            json.decodeFromString(
                ListSerializer(PlaylistDiffSyncPair.serializer()),
                raw
            )
        }.getOrDefault(emptyList())
        // Pairs with a blank id on either side or a non-positive interval are dropped on read. The
        // interval is not checked against PLAYLIST_DIFF_SYNC_INTERVAL_DAYS.
        return pairs.filter { pair ->
            pair.playlistAId.isNotBlank() &&
                pair.playlistBId.isNotBlank() &&
                pair.intervalDays > 0
        }
    }

    /**
     * Writes the list without the reader's filter, so invalid pairs are stored but not returned.
     */
    suspend fun setPlaylistDiffSyncPairs(pairs: List<PlaylistDiffSyncPair>) {
        setSetting(
            PLAYLIST_DIFF_SYNC_PAIRS_KEY,
            json.encodeToString(ListSerializer(PlaylistDiffSyncPair.serializer()), pairs)
        )
    }

    suspend fun getPlaylistDiffSyncPair(
        playlistAId: String,
        playlistBId: String
    ): PlaylistDiffSyncPair? {
        // The match is ordered: asking for (B, A) does not find a pair stored as (A, B).
        return getPlaylistDiffSyncPairs().firstOrNull {
            it.playlistAId == playlistAId && it.playlistBId == playlistBId
        }
    }

    suspend fun upsertPlaylistDiffSyncPair(pair: PlaylistDiffSyncPair) {
        // Replaces the pair with the same ordered ids and appends it at the end. Because the list
        // comes from the filtered reader, invalid stored pairs are dropped on this write.
        val updated = getPlaylistDiffSyncPairs()
            .filterNot { it.playlistAId == pair.playlistAId && it.playlistBId == pair.playlistBId }
            .toMutableList()
            .apply { add(pair) }
        setPlaylistDiffSyncPairs(updated)
    }

    suspend fun removePlaylistDiffSyncPair(playlistAId: String, playlistBId: String) {
        // Also rewrites through the filtered reader, which drops any invalid stored pairs.
        val updated = getPlaylistDiffSyncPairs()
            .filterNot { it.playlistAId == playlistAId && it.playlistBId == playlistBId }
        setPlaylistDiffSyncPairs(updated)
    }


    /**
     * Shared JSON settings for the typed lists stored here: unknown keys are ignored on decode,
     * default-valued properties are written, and null properties are left out on encode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    // Unreadable stored data yields an empty log; entries missing an id or playlist id are dropped.
    suspend fun getPlaylistDiffSyncLog(): List<PlaylistDiffSyncLogEntry> {
        val raw = getSetting("playlist_diff_sync_log_json") ?: return emptyList()
        return runCatching {
            json.decodeFromString<List<PlaylistDiffSyncLogEntry>>(raw)
        }.getOrDefault(emptyList()).filter { it.id.isNotBlank() && it.playlistAId.isNotBlank() && it.playlistBId.isNotBlank() }
    }

    // Newest entry first, keeping at most 50 entries.
    suspend fun appendPlaylistDiffSyncLogEntry(entry: PlaylistDiffSyncLogEntry) {
        val next = (listOf(entry) + getPlaylistDiffSyncLog()).take(50)
        // Writes the whole capped list.
        setSetting("playlist_diff_sync_log_json", json.encodeToString(next))
    }

    suspend fun clearPlaylistDiffSyncLog() {
        // Stores an empty JSON list rather than deleting the key.
        setSetting("playlist_diff_sync_log_json", json.encodeToString(emptyList<PlaylistDiffSyncLogEntry>()))
    }

    /**
     * Builds the local side of a diff-sync exchange: only the pairs still valid for the given
     * playlist ids, the stored log and every channel cache, plus the current time.
     */
    suspend fun toPlaylistDiffSyncDto(playlistIds: List<String>): PlaylistDiffSyncCloud.Dto =
        PlaylistDiffSyncCloud.Dto(
            pairs = getPlaylistDiffSyncPairs().filter {
                PlaylistDiffSyncDefaults.pairStillValid(playlistIds, it)
            },
            log = getPlaylistDiffSyncLog(),
            channelCaches = getAllChannelCaches().map { c ->
                BackupChannelCacheDto(
                    playlistId = c.playlistId,
                    jsonPayload = c.jsonPayload,
                    cachedAtMs = c.cachedAtMs,
                )
            },
            System.currentTimeMillis(),
        )

    suspend fun mergeAndApplyRemotePlaylistDiffSync(remote: PlaylistDiffSyncCloud.Dto): PlaylistDiffSyncCloud.Dto {
        // Playlist ids are read fresh, so pairStillValid checks the local pairs against the
        // playlists stored now.
        val playlistIds = getPlaylists().map { it.id }
        val local = toPlaylistDiffSyncDto(playlistIds)
        val merged = PlaylistDiffSyncCloud.merge(local, remote)
        // Pairs are overwritten unconditionally, so an empty merged list clears them.
        setPlaylistDiffSyncPairs(merged.pairs)
        // The log is written only when it is non-empty, so an empty merged log leaves the local
        // log in place; the stored log is capped at 50.
        if (merged.log.isNotEmpty()) {
            setSetting("playlist_diff_sync_log_json", json.encodeToString(merged.log.take(50)))
        }
        // Merged caches are upserted one by one; local caches absent from the merge are kept.
        merged.channelCaches.forEach { cache ->
            saveChannelCache(cache.playlistId, cache.jsonPayload, cache.cachedAtMs)
        }
        return merged
    }

    /**
     * Each profile's active flag is derived by comparing its id with the active id rather than
     * read from the row, and every profile's PIN hash is included.
     */
    suspend fun toProfileSyncDto(): ProfileSyncCloud.Dto {
        val profiles = listProfiles()
        val activeId = getActiveProfileId()
        return ProfileSyncCloud.Dto(
            activeId,
            profiles.map { p ->
                BackupProfileMetaDto(
                    p.id,
                    p.name,
                    p.id == activeId,
                    p.avatarColor,
                    p.createdAtMs,
                    p.pinHash,
                )
            },
            profiles.map { p -> buildProfileSyncData(p) },
            System.currentTimeMillis(),
        )
    }



    /**
     * Collects one profile's favorites, history, non-timeshift bookmarks and smart-zap hints, runs
     * them through ProfileDataExporter.buildExportDto, and copies the result field by field into
     * backup DTOs.
     */
    private suspend fun buildProfileSyncData(profile: LocalProfileEntity): BackupProfileDataDto {
        val favorites = getFavorites(profile.id)
        val watchHistory = getWatchHistory(profile.id)
        // Timeshift bookmarks are left out of the sync data.
        val bookmarks =
            getPlaybackBookmarks(profile.id)
                .filter { it.contentType != BookmarkContentType.TIMESHIFT_BUFFER }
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
        // Builds the local side fresh from the database, merges it with the remote through
        // ProfileSyncCloud.merge and applies the result. The merged result is returned to the
        // caller.
        val merged = ProfileSyncCloud.merge(toProfileSyncDto(), remote)
        applyProfileSyncPayload(merged)
        return merged
    }

    private suspend fun applyProfileSyncPayload(sync: ProfileSyncCloud.Dto) {
        // Unknown profiles are imported inactive along with their PIN hash. Existing profiles get
        // name and color updates, and their PIN is replaced only when the remote carries one, so a
        // missing hash does not clear a local PIN.
        for (p in sync.profiles) {
            val existing = getProfile(p.id)
            if (existing == null) {
                importProfile(
                    LocalProfileEntity(
                        id = p.id,
                        name = p.name,
                        isActive = false,
                        avatarColor = p.avatarColor,
                        createdAtMs = p.createdAtMs,
                        pinHash = p.pinHash,
                    ),
                )
            } else {
                // updateProfile keeps the stored name when the incoming name is blank.
                updateProfile(p.id, p.name, p.avatarColor)
                p.pinHash?.let { importProfilePin(p.id, it) }
            }
        }
        // Profile data is merged only after the profile rows exist.
        for (data in sync.profileData) {
            applyProfileDataSync(data)
        }
        // The active profile switches only when the id is non-blank and now exists locally.
        // listProfiles also creates the default profile if the table is empty.
        if (sync.activeProfileId.isNotBlank() && listProfiles().any { it.id == sync.activeProfileId }) {
            setActiveProfile(sync.activeProfileId)
        }
    }



    /** Converts backup DTOs to merge entities and writes them into the local store. */
    private suspend fun applyProfileDataSync(data: BackupProfileDataDto) {
        val exportDto = ProfileDataExporter.ProfileExportDto(
            1,
            data.profileId,
            data.profileName,
            favorites = data.favorites.map {
                ProfileDataExporter.FavoriteDto(it.playlistId, it.channelId, it.channelName, it.addedAt)
            },
            watchHistory = data.watchHistory.map {
                ProfileDataExporter.WatchHistoryDto(
                    it.id,
                    it.playlistId,
                    it.channelId,
                    it.contentId,
                    it.contentType,
                    it.title,
                    it.watchedAtMs,
                )
            },
            bookmarks = data.bookmarks.map {
                ProfileDataExporter.BookmarkDto(
                    it.id,
                    it.contentType,
                    it.playlistId,
                    it.contentId,
                    it.title,
                    it.positionMs,
                    it.durationMs,
                    it.channelId,
                    it.programStartMs,
                    it.createdAtMs,
                )
            },
            smartZapHints = data.smartZapHints.map {
                ProfileDataExporter.SmartZapDto(
                    it.playlistId,
                    it.channelId,
                    it.channelName,
                    it.hourOfDay,
                    it.tuneCount,
                    it.lastTunedMs,
                )
            },
        )
        // ProfileDataImporter converts the DTOs into entities for the target profile id.
        val entities = ProfileDataImporter.toMergeEntities(data.profileId, exportDto)
        // Favorites and bookmarks are upserted as given. History goes through recordWatchHistory,
        // so the 100-per-profile prune runs after each row, and smart-zap hints are written with
        // their synced tuneCount.
        entities.favorites.forEach { upsertFavoriteEntity(it) }
        entities.watchHistory.forEach { recordWatchHistory(it) }
        entities.bookmarks.forEach { upsertPlaybackBookmark(it) }
        entities.smartZapHints.forEach { appendSmartZapHint(it) }
    }

    /** Enabled unless the setting is explicitly stored as "false". */
    suspend fun isPlaylistSyncNotifyEnabled(): Boolean =
        getSetting(SETTING_PLAYLIST_SYNC_NOTIFY_ENABLED) != "false"

    /**
     * Stores "true" or "false" under SETTING_PLAYLIST_SYNC_NOTIFY_ENABLED.
     */
    suspend fun setPlaylistSyncNotifyEnabled(enabled: Boolean) {
        setSetting(SETTING_PLAYLIST_SYNC_NOTIFY_ENABLED, enabled.toString())
    }

    /**
     * Holds setting keys, defaults, caps and allowed-option lists, plus pure helpers that build
     * per-playlist keys, hash profile PINs and snap values to supported steps.
     */
    companion object {
        const val AUDIO_PREF_KEY_PREFIX = "audio_pref_"
        const val DEFAULT_DVR_AUTO_CLEANUP_MAX_GB = 10
        const val DEFAULT_OSD_AUTO_HIDE_SECONDS = 5
        const val DEFAULT_PLAYBACK_SPEED = 1.0f
        const val DEFAULT_STREAM_ERROR_AUTO_SKIP_SECONDS = 10
        const val KEY_APP_PARITY_JSON = "app_parity_settings_json"
        const val KEY_APP_PARITY_UPDATED_AT_MS = "app_parity_settings_updated_at_ms"
        const val KEY_BINGE_MODE = "binge_mode_enabled"
        const val KEY_BOOT_RESUME_LAST_CHANNEL_ENABLED = "boot_resume_last_channel_enabled"
        const val KEY_CHANNEL_GROUP_FILTER = "channel_group_filter"
        const val KEY_CHANNEL_HEALTH = "channel_health_payload_json"
        const val KEY_CUSTOM_EPG_TEMPLATE_PRESETS = "custom_epg_template_presets_json"
        const val KEY_DEFAULT_MULTIVIEW_PRESET_ID = "default_multiview_preset_id"
        const val KEY_DISMISSED_ANNOUNCEMENT_IDS = "dismissed_announcement_ids"
        const val KEY_DVR_AUTO_CLEANUP_ENABLED = "dvr_auto_cleanup_enabled"
        const val KEY_DVR_AUTO_CLEANUP_MAX_GB = "dvr_auto_cleanup_max_gb"
        const val KEY_DVR_CLEANUP_LOG_JSON = "dvr_cleanup_log_json"
        const val KEY_DVR_CONFLICT_AUTO_RESOLVE_ENABLED = "dvr_conflict_auto_resolve_enabled"
        const val KEY_EPG_GLOBAL_SEARCH_HISTORY = "epg_global_search_history_json"
        const val KEY_EPG_KEYWORD_NOTIFIED = "epg_keyword_notified_json"
        const val KEY_EPG_MINI_BAR_ENABLED = "epg_mini_bar_enabled"
        const val KEY_EPG_MINI_BAR_SKIP_LOCKED = "epg_mini_bar_skip_locked"
        const val KEY_EPG_MINI_BAR_ZAP_SCOPE = "epg_mini_bar_zap_scope"
        const val KEY_EPG_REMINDER_TEMPLATES = "epg_reminder_templates_json"
        const val KEY_EPG_REMINDER_TEMPLATES_AUTO_APPLY = "epg_reminder_templates_auto_apply"
        const val KEY_FAVORITES_ONLY_FILTER = "favorites_only_filter"
        const val KEY_FAVORITES_QUICK_BAR_ENABLED = "favorites_quick_bar_enabled"
        const val KEY_KIDS_MODE_ENABLED = "kids_mode_enabled"
        const val KEY_LAST_EPG_REFRESH_REQUESTED_AT_APPLIED = "last_epg_refresh_requested_at_applied"
        const val KEY_MERGED_PLAYLIST_IDS = "merged_playlist_ids_json"
        const val KEY_MULTIVIEW_LAYOUT = "multiview_layout"
        const val KEY_MULTIVIEW_PRESETS_JSON = "multiview_presets_json"
        const val KEY_ONBOARDING_COMPLETED = "onboarding_completed"
        const val KEY_OSD_AUTO_HIDE_SECONDS = "osd_auto_hide_seconds"
        const val KEY_PLAYBACK_SPEED = "playback_speed"
        const val KEY_PLAYER_GESTURES_ENABLED = "player_gestures_enabled"
        const val KEY_PLAYER_ZOOM_ENABLED = "player_zoom_enabled"
        const val KEY_PLAYLIST_DIFF_SYNC_LOG_JSON = "playlist_diff_sync_log_json"
        const val KEY_PLAYLIST_DIFF_SYNC_PAIRS_JSON = "playlist_diff_sync_pairs_json"
        const val KEY_PLAYLIST_SYNC_NOTIFY_ENABLED = "playlist_sync_notify_enabled"
        const val KEY_PLAYLIST_SYNC_SNAPSHOT = "playlist_sync_snapshot"
        const val KEY_PLAYLIST_SYNC_VERSION = "playlist_sync_version"
        const val KEY_PROFILE_AUTO_BACKUP_ENABLED = "profile_auto_backup_enabled"
        const val KEY_RECENT_CHANNELS_RAIL_ENABLED = "recent_channels_rail_enabled"
        const val KEY_REMEMBER_CHANNEL_AUDIO_ENABLED = "remember_channel_audio_enabled"
        const val KEY_REMEMBER_CHANNEL_SUBTITLE_ENABLED = "remember_channel_subtitle_enabled"
        const val KEY_SERIES_LAST_REFRESH_PREFIX = "series_last_refresh_"
        const val KEY_SERIES_SNAPSHOT_HASH_PREFIX = "series_snapshot_hash_"
        const val KEY_SHOW_HDR_BADGE = "show_hdr_badge"
        const val KEY_SHOW_PLAYER_STATS = "show_player_stats"
        const val KEY_SLEEP_TIMER_LAST_MINUTES = "sleep_timer_last_minutes"
        const val KEY_STREAM_ERROR_AUTO_SKIP_ENABLED = "stream_error_auto_skip_enabled"
        const val KEY_STREAM_ERROR_AUTO_SKIP_SECONDS = "stream_error_auto_skip_seconds"
        const val KEY_STREAM_ERROR_AUTO_SKIP_SKIP_LOCKED = "stream_error_auto_skip_skip_locked"
        const val KEY_STREAM_FAILOVER_ENABLED = "stream_failover_enabled"
        const val KEY_STREAM_QUALITY_OSD_ENABLED = "stream_quality_osd_enabled"
        const val KEY_TMDB_CACHE = "tmdb_cache_json"
        const val KEY_UNIFIED_SEARCH_HISTORY = "unified_search_history_json"
        const val KEY_VOLUME_ZONE_GESTURES_ENABLED = "volume_zone_gestures_enabled"
        const val MAX_DVR_CLEANUP_LOG_ENTRIES = 20
        const val MAX_MULTIVIEW_PRESETS = 5
        const val MAX_PLAYLIST_DIFF_SYNC_LOG_ENTRIES = 50
        const val MAX_TIMESHIFT_BOOKMARKS = 20
        const val MAX_WATCH_HISTORY_PER_PROFILE = 100
        const val SUBTITLE_OFFSET_KEY_PREFIX = "subtitle_offset_"
        const val SUBTITLE_OFFSET_MAX_MS = 5000
        const val SUBTITLE_OFFSET_MIN_MS = -5000
        const val SUBTITLE_OFFSET_STEP_MS = 250
        const val SUBTITLE_PREF_KEY_PREFIX = "subtitle_pref_"

        /**
         * Same text as KEY_PLAYLIST_SYNC_NOTIFY_ENABLED; the notify accessors read and write
         * through this name.
         */
        const val SETTING_PLAYLIST_SYNC_NOTIFY_ENABLED = "playlist_sync_notify_enabled"

        /**
         * snapPlaybackSpeed and nextPlaybackSpeed work on this list, so its order is the cycle
         * order.
         */
        val PLAYBACK_SPEED_OPTIONS = listOf(0.5f, 1.0f, 1.5f, 2.0f)
        val OSD_AUTO_HIDE_SECONDS_OPTIONS = listOf(2, 5, 10, 15, 30, 60)
        val STREAM_ERROR_AUTO_SKIP_SECONDS_OPTIONS = listOf(10, 30, 60, 120, 300, 600, 900, 1200, 1500, 1800)

        val DVR_AUTO_CLEANUP_MAX_GB_OPTIONS = listOf(0, 5, 10, 25, 50, 100)

        /**
         * Interval choices for diff-sync pairs; getPlaylistDiffSyncPairs checks only that an
         * interval is positive.
         */
        val PLAYLIST_DIFF_SYNC_INTERVAL_DAYS = listOf(1, 3, 7, 14, 30)

        /**
         * Hashes the PIN's UTF-8 bytes with SHA-256 and writes two lowercase hex digits per byte,
         * so every hash is 64 characters and the same PIN gives the same string.
         */
        private fun hashProfilePin(pin: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            val bytes = digest.digest(pin.toByteArray(Charsets.UTF_8))
            return buildString(bytes.size * 2) {
                bytes.forEach { append("%02x".format(it)) }
            }
        }

        /**
         * Per-playlist key, for example "subtitle_offset_pl1".
         */
        fun subtitleOffsetKey(playlistId: String): String = "subtitle_offset_$playlistId"

        /** Snap subtitle synchronization offset to 250 ms steps. */
        fun snapSubtitleOffsetMs(offsetMs: Int): Int =
            (offsetMs / 250) * 250

        /**
         * Per-playlist key, for example "xtream_user_info_json_pl1".
         */
        fun xtreamUserInfoKey(playlistId: String): String = "xtream_user_info_json_$playlistId"

        /**
         * Deterministic, so saveTimeshiftBookmark overwrites a single row per profile, playlist
         * and channel.
         */
        fun timeshiftBookmarkId(profileId: String, playlistId: String, channelId: String): String =
            "timeshift:$profileId:$playlistId:$channelId"

        /** Snap to one of the supported playback speeds. */
        fun snapPlaybackSpeed(speed: Float): Float =
            PLAYBACK_SPEED_OPTIONS.firstOrNull { kotlin.math.abs(it - speed) < 0.001f } ?: 1.0f

        /** Returns the next playback speed in the cycle (wraps around at the end). */
        fun nextPlaybackSpeed(current: Float): Float {
            // Unsupported speeds snap to 1.0 first, so 1.3 advances to 1.5.
            val index = PLAYBACK_SPEED_OPTIONS.indexOf(snapPlaybackSpeed(current))
            // Wraps around: from 2.0, the last option, the next speed is 0.5.
            return PLAYBACK_SPEED_OPTIONS[if (index >= 0) (index + 1) % PLAYBACK_SPEED_OPTIONS.size else 0]
        }

        /** Settings key for a playlist's last series refresh. */
        fun seriesLastRefreshKey(playlistId: String): String = "series_last_refresh_$playlistId"

        /** Settings key for a playlist's series snapshot hash. */
        fun seriesSnapshotHashKey(playlistId: String): String = "series_snapshot_hash_$playlistId"

        /** Per-channel preferred audio language: "audio_pref_{playlistId}|{channelId}" */
        fun channelAudioPreferenceKey(playlistId: String, channelId: String): String =
            "audio_pref_${playlistId}|${channelId}"

        /** Per-channel preferred subtitle language: "subtitle_pref_{playlistId}|{channelId}" */
        fun channelSubtitlePreferenceKey(playlistId: String, channelId: String): String =
            "subtitle_pref_${playlistId}|${channelId}"

    }

}
