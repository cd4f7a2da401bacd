package com.obnofen.shared.backup

import com.obnofen.shared.dvr.DvrRecordingEntry
import com.obnofen.shared.dvr.ScheduledRecordingSlot
import com.obnofen.shared.dvr.SeriesLinkRule
import com.obnofen.shared.model.Playlist
import com.obnofen.shared.panel.UserPrefsSync
import com.obnofen.shared.playlist.PlaylistDiffSyncLogEntry
import com.obnofen.shared.playlist.PlaylistDiffSyncPair
import com.obnofen.shared.ui.MultiviewPreset
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Serializable backup bundle; [version] tracks the file format.
 */
@Serializable
data class BackupDto(
    val version: Int = CURRENT_VERSION,
    val playlists: List<Playlist> = emptyList(),
    val prefs: UserPrefsSync.UserPrefsDto = UserPrefsSync.UserPrefsDto(),
    val exportedAt: String = "",
    val activeProfileId: String = "",
    val profiles: List<BackupProfileMetaDto> = emptyList(),
    /** Per-profile scoped data. */
    val profileData: List<BackupProfileDataDto> = emptyList(),
    /** Settings as a JSON object. */
    val paritySettingsJson: String = "",
    /** Parental PIN hash. */
    val parentalPinHash: String? = null,
    val parentalBlockEnabled: Boolean = false,
    /** Multiview layout presets. */
    val multiviewPresets: List<MultiviewPreset> = emptyList(),
    val defaultMultiviewPresetId: String? = null,
    /** Health sync settings JSON blob. */
    val healthSyncJson: String = "",
    /** Playlist diff rules + log snapshots. */
    val playlistDiffSyncPairs: List<PlaylistDiffSyncPair> = emptyList(),
    val playlistDiffSyncLog: List<PlaylistDiffSyncLogEntry> = emptyList(),
    /** Persisted channel cache snapshots. */
    val channelCaches: List<BackupChannelCacheDto> = emptyList(),
    /** TMDB cache bundle JSON blob. */
    val tmdbCacheJson: String = "",
    /** DVR recordings, scheduled slots and series-link rules. */
    val dvrRecordings: List<DvrRecordingEntry> = emptyList(),
    val scheduledRecordings: List<ScheduledRecordingSlot> = emptyList(),
    val seriesLinkRules: List<SeriesLinkRule> = emptyList(),
    /** Merged playlist IDs. */
    val mergedPlaylistIds: List<String> = emptyList(),
) {
    /** True for format version 2 or later carrying any profile, settings, cache or DVR data. */
    val isFullBackup: Boolean
        get() =
            version >= VERSION_2 &&
                (
                    profiles.isNotEmpty() ||
                        profileData.isNotEmpty() ||
                        paritySettingsJson.isNotBlank() ||
                        multiviewPresets.isNotEmpty() ||
                        healthSyncJson.isNotBlank() ||
                        playlistDiffSyncPairs.isNotEmpty() ||
                        channelCaches.isNotEmpty() ||
                        tmdbCacheJson.isNotBlank() ||
                        dvrRecordings.isNotEmpty() ||
                        scheduledRecordings.isNotEmpty() ||
                        seriesLinkRules.isNotEmpty() ||
                        mergedPlaylistIds.isNotEmpty()
                )

    companion object {
        // New bundles get this as their default version; it must equal the highest VERSION_
        // constant.
        const val CURRENT_VERSION = 5
        const val VERSION_1 = 1
        // isFullBackup treats anything below this as playlists and prefs only, whatever other
        // fields hold.
        const val VERSION_2 = 2
        const val VERSION_3 = 3
        const val VERSION_4 = 4
        const val VERSION_5 = 5

        private val json = Json {
            // Unknown keys are skipped, so a backup from a newer format still decodes here instead
            // of throwing; keys it lacks take the constructor defaults, e.g. no dvrRecordings
            // gives an empty list.
            ignoreUnknownKeys = true
            // Writing defaults keeps every field in the file, including version, so a reader never
            // has to assume which format produced it.
            encodeDefaults = true
        }

        fun encode(dto: BackupDto): String = json.encodeToString(serializer(), dto)
        // Throws on malformed JSON or mismatched field types instead of returning a partial
        // bundle.
        fun decode(raw: String): BackupDto = json.decodeFromString(serializer(), raw)
    }
}
