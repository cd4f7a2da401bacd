package com.obnofen.app.data.local

import com.obnofen.app.data.profile.ProfileDataExporter
import com.obnofen.app.data.profile.ProfileDataImporter
import com.obnofen.shared.backup.BackupProfileDataDto
import java.security.MessageDigest

class LocalStore {

    /** Converts backup DTOs to merge entities and writes them into the local store. */
    private suspend fun applyProfileDataSync(data: BackupProfileDataDto) {
        // Wraps the backup data in the export DTO so the importer's existing conversion builds the
        // entities.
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
        // Every entity is tied to the profile id carried in the backup.
        val entities = ProfileDataImporter.toMergeEntities(data.profileId, exportDto)
        entities.favorites.forEach { upsertFavoriteEntity(it) }
        entities.watchHistory.forEach { recordWatchHistory(it) }
        entities.bookmarks.forEach { upsertPlaybackBookmark(it) }
        // Smart-zap hints go through an append call, while favorites and bookmarks go through
        // upserts.
        entities.smartZapHints.forEach { appendSmartZapHint(it) }
    }

    /** Enabled unless the setting is explicitly stored as "false". */
    suspend fun isPlaylistSyncNotifyEnabled(): Boolean =
        getSetting(SETTING_PLAYLIST_SYNC_NOTIFY_ENABLED) != "false"

    suspend fun setPlaylistSyncNotifyEnabled(enabled: Boolean) {
        // Writes "true" or "false". The reader treats anything but "false" as enabled, so a
        // missing setting also counts as on.
        setSetting(SETTING_PLAYLIST_SYNC_NOTIFY_ENABLED, enabled.toString())
    }

    companion object {
        const val SETTING_PLAYLIST_SYNC_NOTIFY_ENABLED = "playlist_sync_notify_enabled"

        val PLAYBACK_SPEED_OPTIONS = listOf(0.5f, 1.0f, 1.5f, 2.0f)
        val OSD_AUTO_HIDE_SECONDS_OPTIONS = listOf(2, 5, 10, 15, 30, 60)
        val STREAM_ERROR_AUTO_SKIP_SECONDS_OPTIONS = listOf(10, 30, 60, 120, 300, 600, 900, 1200, 1500, 1800)

        val DVR_AUTO_CLEANUP_MAX_GB_OPTIONS = listOf(0, 5, 10, 25, 50, 100)

        val PLAYLIST_DIFF_SYNC_INTERVAL_DAYS = listOf(1, 3, 7, 14, 30)

        private fun hashProfilePin(pin: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            val bytes = digest.digest(pin.toByteArray(Charsets.UTF_8))
            // A SHA-256 digest is 32 bytes, so the result is always 64 lowercase hex characters.
            // For a Byte, %02x prints negative values unsigned (-1 gives "ff"), so every byte
            // takes exactly two characters.
            return buildString(bytes.size * 2) {
                bytes.forEach { append("%02x".format(it)) }
            }
        }

        /**
         * Offsets are stored per playlist, not per channel.
         */
        fun subtitleOffsetKey(playlistId: String): String = "subtitle_offset_$playlistId"

        /** Snap subtitle synchronization offset to 250 ms steps. */
        fun snapSubtitleOffsetMs(offsetMs: Int): Int =
            (offsetMs / 250) * 250

        fun xtreamUserInfoKey(playlistId: String): String = "xtream_user_info_json_$playlistId"

        /**
         * The id depends only on profile, playlist and channel, so each channel gets one timeshift
         * bookmark per profile.
         */
        fun timeshiftBookmarkId(profileId: String, playlistId: String, channelId: String): String =
            "timeshift:$profileId:$playlistId:$channelId"

        /** Snap to one of the supported playback speeds. */
        fun snapPlaybackSpeed(speed: Float): Float =
            PLAYBACK_SPEED_OPTIONS.firstOrNull { kotlin.math.abs(it - speed) < 0.001f } ?: 1.0f

        /** Returns the next playback speed in the cycle (wraps around at the end). */
        fun nextPlaybackSpeed(current: Float): Float {
            // Any speed not in the list snaps to 1.0, so an unsupported value advances to 1.5.
            // Example: 2.0 is index 3, and (3 + 1) % 4 = 0 wraps it to 0.5.
            val index = PLAYBACK_SPEED_OPTIONS.indexOf(snapPlaybackSpeed(current))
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
