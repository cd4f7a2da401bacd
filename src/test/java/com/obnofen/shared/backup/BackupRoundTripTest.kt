/*
 * Exercises the backup format and the preference merge: a full backup is encoded, decoded and
 * previewed with counts of what it holds, and rejected when malformed or of an unsupported
 * version. One prefs fixture serves both as backup content and as the local side of a two-device
 * merge.
 */
package com.obnofen.shared.backup

import com.obnofen.shared.model.Playlist
import com.obnofen.shared.model.PlaylistType
import com.obnofen.shared.panel.UserPrefsSync
import com.obnofen.shared.panel.UserPrefsSync.FavoriteDto
import com.obnofen.shared.tmdb.TmdbCachePayload
import com.obnofen.shared.tmdb.TmdbEnrichment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BackupRoundTripTest {
    /**
     * Local-side fixture: active profile kid, one favourite added at 10, one EPG override, and
     * kids mode on with one allowed group.
     */
    private val prefs = UserPrefsSync.UserPrefsDto(
        activeProfileId = "kid",
        favorites = listOf(FavoriteDto(playlistId = "p", channelId = "c1", addedAt = 10)),
        channelOverrides = listOf(UserPrefsSync.ChannelOverrideDto("p", "c1", epgId = "one.pl")),
        kidsProfile = UserPrefsSync.KidsProfileDto(true, listOf(UserPrefsSync.KidsAllowedGroupDto("p", "Kids"))),
    )

    @Test
    fun aBackupEncodesDecodesAndPreviewsWhatItHolds() {
        // The TMDB cache travels as its own encoded JSON string inside the backup, so it is
        // decoded a second time.
        val tmdb = TmdbCachePayload(mapOf("movie:Heat" to TmdbEnrichment(949, "movie", "Heat", genres = listOf("Crime"))))
        val backup = BackupDto(
            playlists = listOf(Playlist("p", "Mine", PlaylistType.XTREAM, server = "http://x", username = "u", password = "pw")),
            prefs = prefs,
            tmdbCacheJson = TmdbCachePayload.encode(tmdb),
            mergedPlaylistIds = listOf("p"),
        )
        val raw = BackupDto.encode(backup)
        assertEquals(backup, BackupDto.decode(raw))
        assertEquals(tmdb, TmdbCachePayload.decode(BackupDto.decode(raw).tmdbCacheJson))

        val preview = previewFullBackupImport(raw).getOrThrow()
        assertEquals(1, preview.playlistsCount)
        assertEquals(1, preview.tmdbCacheEntriesCount)
        // Counts the fixture's single override, which sets an epgId.
        assertEquals(1, preview.channelEpgOverridesCount)
        assertTrue(backup.isFullBackup)
    }

    @Test
    fun badOrFutureBackupsFailThePreview() {
        assertTrue(previewFullBackupImport("{oops").exceptionOrNull() is BackupException.InvalidFile)
        // A version 9 backup parses but is refused as unsupported, while unparsable text is
        // reported as an invalid file.
        assertTrue(previewFullBackupImport(BackupDto.encode(BackupDto(version = 9))).exceptionOrNull() is BackupException.UnsupportedVersion)
        // The TMDB cache decoder returns an empty payload on bad input instead of failing.
        assertEquals(TmdbCachePayload(), TmdbCachePayload.decode("garbage"))
    }

    @Test
    fun prefsFromTwoDevicesMergeNewestFavouriteAndRemoteOverride() {
        val remote = UserPrefsSync.UserPrefsDto(
            favorites = listOf(FavoriteDto(playlistId = "p", channelId = "c1", channelName = "newer", addedAt = 20),
                FavoriteDto(playlistId = "p", channelId = "c2")),
            channelOverrides = listOf(UserPrefsSync.ChannelOverrideDto("p", "c1", name = "Renamed")),
        )
        val merged = UserPrefsSync.merge(prefs, remote)
        assertEquals("kid", merged.activeProfileId)
        // For c1 the remote favourite, added at 20 against 10, supplies the name; c2 exists only
        // remotely and keeps an empty name.
        assertEquals(listOf("newer", ""), merged.favorites.map { it.channelName })
        // The remote override replaces the local one for the same channel, leaving one.
        assertEquals("Renamed", merged.channelOverrides.single().name)
        assertEquals(prefs.kidsProfile.allowedGroups, merged.kidsProfile.allowedGroups)
        // The kids-mode switch always follows the remote side.
        assertEquals(false, merged.kidsProfile.enabled)
    }
}
