/*
 * Moves user preference data between the local store's entities and serializable DTOs, and merges
 * two such snapshots into one. collectLocal reads every category from LocalStore and builds a
 * UserPrefsDto. merge combines a local and a remote UserPrefsDto category by category, using a
 * timestamp, a count or a remote-wins rule for each. applyLocal converts a UserPrefsDto back to
 * entities and writes them through the store's bulk apply calls. The key helpers build the setting
 * keys for track preferences: a prefix plus either a playlist id or "playlistId|channelId".
 */
package com.obnofen.app.data.panel

import com.obnofen.app.data.epg.EpgReminderTemplate
import com.obnofen.app.data.local.ChannelOverrideEntity
import com.obnofen.app.data.local.ChannelPreferenceEntity
import com.obnofen.app.data.local.CustomChannelGroupEntity
import com.obnofen.app.data.local.CustomGroupChannels
import com.obnofen.app.data.local.CustomM3uChannelEntity
import com.obnofen.app.data.local.EpgFavoriteProgramEntity
import com.obnofen.app.data.local.EpgKeywordAlertEntity
import com.obnofen.app.data.local.EpgProgramNoteEntity
import com.obnofen.app.data.local.EpgReminderEntity
import com.obnofen.app.data.local.FavoriteEntity
import com.obnofen.app.data.local.GroupPreferenceEntity
import com.obnofen.app.data.local.HiddenBouquetEntity
import com.obnofen.app.data.local.KidsAllowedGroupEntity
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.local.LockedGroupEntity
import com.obnofen.app.data.local.RecentChannelEntity
import com.obnofen.app.data.local.SmartZapEntity
import com.obnofen.app.data.local.WatchContentType
import com.obnofen.app.data.local.WatchProgressEntity
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.settings.AppParitySettingsSync
import kotlin.math.max
import kotlinx.serialization.Serializable

/**
 * User playback preference keys (per playlist / per channel).
 */
object UserPrefsSync {
    /**
     * Prefixes for track-preference setting keys; for example, playlist "p1" gets the subtitle key
     * "subtitle_pref_p1".
     */
    const val SUBTITLE_PREF_KEY_PREFIX = "subtitle_pref_"
    const val AUDIO_PREF_KEY_PREFIX = "audio_pref_"

    /**
     * Playlist-wide subtitle key: the prefix joined directly to the playlist id, with no
     * separator.
     */
    fun subtitlePrefKey(playlistId: String): String =
        "$SUBTITLE_PREF_KEY_PREFIX$playlistId"

    /**
     * Playlist-wide audio key, built like the subtitle key but with the audio prefix, e.g.
     * "audio_pref_p1".
     */
    fun audioPrefKey(playlistId: String): String =
        "$AUDIO_PREF_KEY_PREFIX$playlistId"

    /**
     * Per-channel audio key: the prefix plus the map key, so ("p1", "c9") gives
     * "audio_pref_p1|c9".
     */
    fun channelAudioPrefKey(playlistId: String, channelId: String): String =
        "$AUDIO_PREF_KEY_PREFIX${channelAudioPrefMapKey(playlistId, channelId)}"

    /**
     * Map key without a prefix, joining playlist and channel with '|'; ("p1", "c9") gives "p1|c9".
     */
    fun channelAudioPrefMapKey(playlistId: String, channelId: String): String =
        "$playlistId|$channelId"

    /**
     * A key counts as per-channel whenever it contains '|' anywhere: "p1|c9" is true and "p1" is
     * false.
     */
    fun isChannelAudioPrefMapKey(key: String): Boolean = key.contains("|")

    /**
     * Per-channel subtitle key, built like the audio one: ("p1", "c9") gives
     * "subtitle_pref_p1|c9".
     */
    fun channelSubtitlePrefKey(playlistId: String, channelId: String): String =
        "$SUBTITLE_PREF_KEY_PREFIX${channelSubtitlePrefMapKey(playlistId, channelId)}"

    /**
     * Builds exactly the same string as channelAudioPrefMapKey, so one map key form serves both
     * track kinds.
     */
    fun channelSubtitlePrefMapKey(playlistId: String, channelId: String): String =
        "$playlistId|$channelId"

    /**
     * Same '|' test as the audio variant, so audio and subtitle map keys cannot be told apart by
     * this check.
     */
    fun isChannelSubtitlePrefMapKey(key: String): Boolean = key.contains("|")

    /** Suffix of [key] after `subtitle_pref_`, or null if the key lacks that prefix. */
    fun playlistIdFromSubtitlePrefKey(key: String): String? {
        // removePrefix returns the string unchanged when the prefix is missing, so comparing with
        // the input detects the prefix. "subtitle_pref_p1" gives "p1"; "audio_pref_p1" gives null.
        val rest = key.removePrefix(SUBTITLE_PREF_KEY_PREFIX)
        return if (rest != key) rest else null
    }

    /**
     * Read all user preferences from LocalStore and convert to DTOs.
     */
    suspend fun collectLocal(store: LocalStore): UserPrefsDto {
        // The active profile id is read once here for the snapshot's activeProfileId field; the
        // smart zap query below reads it again.
        val profileId = store.getActiveProfileId()

        // Favorites
        val favorites = store.getAllFavorites().map { favoriteToDto(it) }

        // Watch progress
        val watchProgress = store.getAllWatchProgress().map { watchProgressToDto(it) }

        // Channel preferences
        val channelPrefs = store.getAllChannelPrefs().map { channelPrefToDto(it) }

        // Group preferences
        val groupPrefs = store.getAllGroupPrefs().map { groupPrefToDto(it) }

        // Locked groups
        val lockedGroups = store.getAllLockedGroups().map { lockedGroupToDto(it) }

        // Hidden bouquets
        val hiddenBouquets = store.getAllHiddenBouquets().map { hiddenBouquetToDto(it) }

        // Custom groups
        val customGroups = store.getAllCustomGroups().map { customGroupToDto(it) }

        // Channel overrides
        val channelOverrides = store.getAllChannelOverrides().map { channelOverrideToDto(it) }

        // Custom M3U channels
        val customM3uChannels = store.getAllCustomM3uChannels().map { customM3uChannelToDto(it) }

        // Recent channels
        val recentChannels = store.getAllRecentChannels().map { recentChannelToDto(it) }

        // Smart zap hints (for the profile active at this point)
        val smartZapHints = store.getSmartZapHints(store.getActiveProfileId()).map { smartZapToDto(it) }

        // EPG reminders
        val epgReminders = store.getEpgReminders().map { epgReminderToDto(it) }

        // EPG favorite programs
        val epgFavoritePrograms = store.getEpgFavoritePrograms().map { epgFavoriteProgramToDto(it) }

        // EPG program notes
        val epgProgramNotes = store.getEpgProgramNotes().map { epgNoteToDto(it) }

        // EPG keyword alerts
        val epgKeywordAlerts = store.getEpgKeywordAlerts().map { epgKeywordToDto(it) }

        // EPG reminder templates
        val epgReminderTemplates = store.getEpgReminderTemplates().map { epgReminderTemplateToDto(it) }

        // Subtitle/audio preferences
        val subtitlePrefs = store.getSettingsWithPrefix("subtitle_pref_")
        // These literals equal SUBTITLE_PREF_KEY_PREFIX and AUDIO_PREF_KEY_PREFIX, and applyLocal
        // passes the same strings back as the key prefixes. Change them together.
        val audioPrefs = store.getSettingsWithPrefix("audio_pref_")

        // Kids profile
        val kidsEnabled = store.isKidsModeEnabled()
        // Allowed groups are read separately from the kids-mode flag and packed into one
        // KidsProfileDto, which merge and applyLocal treat as a unit.
        val kidsGroups = store.getAllKidsAllowedGroups().map { kidsAllowedGroupToDto(it) }
        val kidsProfile = KidsProfileDto(
            enabled = kidsEnabled,
            allowedGroups = kidsGroups,
        )

        // nowPlaying and epgRefreshRequestedAt are not set here, so a locally collected snapshot
        // always carries null for both. Parity settings travel as a JSON string together with
        // their own update timestamp.
        return UserPrefsDto(
            activeProfileId = profileId,
            favorites = favorites,
            watchProgress = watchProgress,
            channelPrefs = channelPrefs,
            groupPrefs = groupPrefs,
            lockedGroups = lockedGroups,
            hiddenBouquets = hiddenBouquets,
            customGroups = customGroups,
            channelOverrides = channelOverrides,
            customM3uChannels = customM3uChannels,
            recentChannels = recentChannels,
            smartZapHints = smartZapHints,
            epgReminders = epgReminders,
            epgFavoritePrograms = epgFavoritePrograms,
            epgNotes = epgProgramNotes,
            epgKeywords = epgKeywordAlerts,
            epgReminderTemplates = epgReminderTemplates,
            subtitlePrefs = subtitlePrefs,
            audioPrefs = audioPrefs,
            kidsProfile = kidsProfile,
            paritySettingsJson = AppParitySettings.encode(store.getParitySettings()),
            paritySettingsUpdatedAtMs = store.getParitySettingsUpdatedAtMs(),
        )
    }

    /**
     * Applies a snapshot in a fixed order. The active profile is switched first, then the main
     * categories go through one applyUserPrefs call, then kids mode, each EPG category, the track
     * prefs and, last, the parity settings. The order matters because the smart zap hints take the
     * profile id that is active after the switch.
     */
    suspend fun applyLocal(store: LocalStore, prefs: UserPrefsDto) {
        // A blank id is skipped. An id that matches no profile in listProfiles is ignored too, so
        // the current profile stays active and no unknown profile is selected.
        prefs.activeProfileId
            .takeIf { it.isNotBlank() }
            ?.let { activeId ->
                if (store.listProfiles().any { it.id == activeId }) {
                    store.setActiveProfile(activeId)
                }
            }
        // Every list is converted before anything is written, so a failing conversion throws
        // before the bulk store call.
        val favorites = prefs.favorites.map { dtoToFavorite(it) }
        // mapNotNull drops any progress entry whose contentType does not match a WatchContentType
        // constant, instead of failing the whole apply.
        val watchProgress = prefs.watchProgress.mapNotNull { dtoToWatchProgress(it) }
        val channelPrefs = prefs.channelPrefs.map { dtoToChannelPref(it) }
        val groupPrefs = prefs.groupPrefs.map { dtoToGroupPref(it) }
        val lockedGroups = prefs.lockedGroups.map { dtoToLockedGroup(it) }
        val hiddenBouquets = prefs.hiddenBouquets.map { dtoToHiddenBouquet(it) }
        val customGroups = prefs.customGroups.map { dtoToCustomGroup(it) }
        val channelOverrides = prefs.channelOverrides.map { dtoToChannelOverride(it) }
        val customM3uChannels = prefs.customM3uChannels.map { dtoToCustomM3uChannel(it) }
        val recentChannels = prefs.recentChannels.map { dtoToRecentChannel(it) }
        // getActiveProfileId is called for each hint after the switch above, so every incoming
        // hint is stored under the now-active profile. The DTO carries no profile id of its own.
        val smartZapHints = prefs.smartZapHints.map { dtoToSmartZap(it, store.getActiveProfileId()) }
        // Only the allowed groups go into applyUserPrefs; the kids enabled flag is written
        // separately after it.
        val kidsAllowedGroups = prefs.kidsProfile.allowedGroups.map { dtoToKidsAllowedGroup(it) }
        store.applyUserPrefs(
            favorites = favorites,
            watchProgress = watchProgress,
            channelPrefs = channelPrefs,
            groupPrefs = groupPrefs,
            customGroups = customGroups,
            channelOverrides = channelOverrides,
            recentChannels = recentChannels,
            lockedGroups = lockedGroups,
            hiddenBouquets = hiddenBouquets,
            customM3uChannels = customM3uChannels,
            kidsAllowedGroups = kidsAllowedGroups,
            smartZapHints = smartZapHints,
        )
        // Kids mode is set from the snapshot even when that snapshot came from defaults, in which
        // case enabled is false.
        store.setKidsModeEnabled(prefs.kidsProfile.enabled)

        // Each EPG category has its own store apply call, issued in sequence after the main bulk
        // apply.
        val epgReminders = prefs.epgReminders.map { dtoToEpgReminder(it) }
        store.applyEpgReminders(epgReminders)
        val epgFavoritePrograms = prefs.epgFavoritePrograms.map { dtoToEpgFavoriteProgram(it) }
        store.applyEpgFavoritePrograms(epgFavoritePrograms)
        // Notes whose text is blank are dropped here (dtoToEpgNote returns null), so an emptied
        // note is never written as an entity.
        val epgNotes = prefs.epgNotes.mapNotNull { dtoToEpgNote(it) }
        store.applyEpgProgramNotes(epgNotes)
        val epgKeywordAlerts = prefs.epgKeywords.map { dtoToEpgKeyword(it) }
        store.applyEpgKeywordAlerts(epgKeywordAlerts)
        val epgTemplates = prefs.epgReminderTemplates.map { dtoToEpgReminderTemplate(it) }
        store.applyEpgReminderTemplates(epgTemplates)

        // Track-preference maps are passed through unchanged; no conversion is applied to their
        // keys or values.
        val subtitlePrefs = prefs.subtitlePrefs
        val audioPrefs = prefs.audioPrefs
        // The same prefix literals used by collectLocal are handed to the store so it can match
        // keys to each kind of track preference.
        store.applyTrackPrefs(
            subtitlePrefs = subtitlePrefs,
            audioPrefs = audioPrefs,
            subtitleKeyPrefix = "subtitle_pref_",
            audioKeyPrefix = "audio_pref_",
        )
        // Parity settings are written only when the JSON is non-blank or the timestamp is
        // positive. A snapshot that leaves both at their DTO defaults therefore leaves the stored
        // parity settings untouched.
        if (prefs.paritySettingsJson.isNotBlank() || prefs.paritySettingsUpdatedAtMs > 0L) {
            store.setParitySettings(
                settings = AppParitySettings.decode(prefs.paritySettingsJson),
                updatedAtMs = prefs.paritySettingsUpdatedAtMs,
            )
        }
    }

    /*
     * Merges local and remote preference sets. Timestamped items keep the newer entry per key;
     * the other lists prefer the remote entry.
     */
    fun merge(local: UserPrefsDto, remote: UserPrefsDto): UserPrefsDto {
        // Each category is merged by its own key. Timestamped lists keep the newer item, and on a
        // tie the local item wins because each comparison uses >= with local as the first
        // argument. For example, the same favorite with local addedAt 100 and remote 200 yields
        // the remote one. Remote-wins lists replace any local item with the same key. Items found
        // on only one side are always kept.
        val merged = UserPrefsDto(
            activeProfileId = mergeActiveProfileId(local.activeProfileId, remote.activeProfileId),
            favorites = mergeItems(local.favorites, remote.favorites,
                key = { Triple(it.profileId, it.playlistId, it.channelId) },
                prefer = { a, b -> if (a.addedAt >= b.addedAt) a else b },
            ),
            watchProgress = mergeItems(local.watchProgress, remote.watchProgress,
                key = { it.playlistId to it.contentId },
                prefer = { a, b -> if (a.updatedAtMs >= b.updatedAtMs) a else b },
            ),
            channelPrefs = mergeItems(local.channelPrefs, remote.channelPrefs,
                key = { it.playlistId to it.channelId },
                prefer = { _, remoteItem -> remoteItem },
            ),
            groupPrefs = mergeItems(local.groupPrefs, remote.groupPrefs,
                key = { it.playlistId to it.groupName },
                prefer = { _, remoteItem -> remoteItem },
            ),
            lockedGroups = mergeItems(local.lockedGroups, remote.lockedGroups,
                key = { it.playlistId to it.groupName },
                prefer = { _, remoteItem -> remoteItem },
            ),
            hiddenBouquets = mergeItems(local.hiddenBouquets, remote.hiddenBouquets,
                key = { it.playlistId to it.categoryId },
                prefer = { _, remoteItem -> remoteItem },
            ),
            customGroups = mergeItemsById(local.customGroups, remote.customGroups,
                key = { it.id },
                prefer = { _, remoteItem -> remoteItem },
            ),
            channelOverrides = mergeItems(local.channelOverrides, remote.channelOverrides,
                key = { it.playlistId to it.channelId },
                prefer = { _, remoteItem -> remoteItem },
            ),
            customM3uChannels = mergeItems(local.customM3uChannels, remote.customM3uChannels,
                key = { it.playlistId to it.channelId },
                prefer = { _, remoteItem -> remoteItem },
            ),
            recentChannels = mergeItems(local.recentChannels, remote.recentChannels,
                key = { it.playlistId to it.channelId },
                prefer = { a, b -> if (a.watchedAtMs >= b.watchedAtMs) a else b },
            ),
            smartZapHints = mergeItemsById(local.smartZapHints, remote.smartZapHints,
                key = { "${it.playlistId}|${it.channelId}|${it.hourOfDay}" },
                prefer = { a, b ->
                    val tuneA = a.tuneCount
                    val tuneB = b.tuneCount
                    when {
                        // Smart zap hints favour the higher tuneCount (local 3 against remote 5
                        // keeps remote). On equal counts the later lastTunedMs wins, and a full
                        // tie keeps local.
                        tuneA > tuneB -> a
                        tuneA < tuneB -> b
                        else -> if (a.lastTunedMs >= b.lastTunedMs) a else b
                    }
                },
            ),
            epgReminders = mergeItemsById(local.epgReminders, remote.epgReminders,
                key = { it.id },
                prefer = { _, remoteItem -> remoteItem },
            ),
            epgFavoritePrograms = mergeItemsById(local.epgFavoritePrograms, remote.epgFavoritePrograms,
                key = { it.id },
                prefer = { a, b -> if (a.addedAtMs >= b.addedAtMs) a else b },
            ),
            epgNotes = mergeItemsById(local.epgNotes, remote.epgNotes,
                key = { it.id },
                prefer = { a, b -> if (a.updatedAtMs >= b.updatedAtMs) a else b },
            ),
            epgKeywords = mergeItemsById(local.epgKeywords, remote.epgKeywords,
                key = { it.id },
                prefer = { a, b -> if (a.createdAtMs >= b.createdAtMs) a else b },
            ),
            epgReminderTemplates = mergeItemsById(local.epgReminderTemplates, remote.epgReminderTemplates,
                key = { it.id },
                prefer = { _, remoteItem -> remoteItem },
            ),
            subtitlePrefs = mergeStringMaps(local.subtitlePrefs, remote.subtitlePrefs),
            audioPrefs = mergeStringMaps(local.audioPrefs, remote.audioPrefs),
            nowPlaying = mergeNowPlaying(local.nowPlaying, remote.nowPlaying),
            kidsProfile = mergeKidsProfile(local.kidsProfile, remote.kidsProfile),
            epgRefreshRequestedAt = mergeEpgRefreshRequestedAt(
                local.epgRefreshRequestedAt,
                remote.epgRefreshRequestedAt,
            ),
        )
        // Parity settings are merged by AppParitySettingsSync as a JSON-plus-timestamp pair,
        // outside the DTO constructor above. That is why they are added afterwards with copy;
        // merged on its own holds only the defaults for these two fields.
        val (paritySettingsJson, parityUpdatedAtMs) = AppParitySettingsSync.mergeJson(
            local.paritySettingsJson,
            local.paritySettingsUpdatedAtMs,
            remote.paritySettingsJson,
            remote.paritySettingsUpdatedAtMs,
        )
        // copy keeps every other merged field and replaces only the two parity fields.
        return merged.copy(
            paritySettingsJson = paritySettingsJson,
            paritySettingsUpdatedAtMs = parityUpdatedAtMs,
        )
    }

    /**
     * The enabled flag always comes from remote, whatever the local value. Allowed groups are
     * unioned by playlist and group name; since a DTO holds only those two fields, preferring
     * remote changes nothing but which instance is kept.
     */
    private fun mergeKidsProfile(local: KidsProfileDto, remote: KidsProfileDto): KidsProfileDto =
        KidsProfileDto(
            enabled = remote.enabled,
            allowedGroups = mergeItems(local.allowedGroups, remote.allowedGroups,
                key = { it.playlistId to it.groupName },
                prefer = { _, remoteItem -> remoteItem },
            ),
        )

    /**
     * A single non-null side wins. When both are present, the later startedAtMs wins, and equal
     * times keep local.
     */
    private fun mergeNowPlaying(local: NowPlayingDto?, remote: NowPlayingDto?): NowPlayingDto? = when {
        local == null -> remote
        remote == null -> local
        local.startedAtMs >= remote.startedAtMs -> local
        else -> remote
    }

    /**
     * A missing side yields the other. With both present the larger value wins, so 5.0 and 7.5
     * give 7.5.
     */
    private fun mergeEpgRefreshRequestedAt(local: Double?, remote: Double?): Double? = when {
        local == null -> remote
        remote == null -> local
        else -> max(local, remote)
    }

    /**
     * Local wins whenever it is non-blank, even if remote names a different profile. Two blank ids
     * fall back to "default".
     */
    private fun mergeActiveProfileId(local: String, remote: String): String = when {
        local.isNotBlank() -> local
        remote.isNotBlank() -> remote
        else -> "default"
    }

    // ── Entity ↔ DTO ───────────────────────────────────────────────────────────

    private fun favoriteToDto(e: FavoriteEntity) = FavoriteDto(
        profileId = e.profileId,
        playlistId = e.playlistId,
        channelId = e.channelId,
        channelName = e.channelName,
        addedAt = e.addedAt,
    )

    /**
     * A blank profile id becomes "default", the same value FavoriteDto uses when the field is
     * absent.
     */
    private fun dtoToFavorite(d: FavoriteDto) = FavoriteEntity(
        profileId = d.profileId.ifBlank { "default" },
        playlistId = d.playlistId,
        channelId = d.channelId,
        channelName = d.channelName,
        addedAt = d.addedAt,
    )

    /**
     * The enum is sent by its name; the reverse conversion upper-cases the string before looking
     * it up.
     */
    private fun watchProgressToDto(e: WatchProgressEntity) = WatchProgressDto(
        playlistId = e.playlistId,
        contentId = e.contentId,
        contentType = e.contentType.name,
        title = e.title,
        positionMs = e.positionMs,
        durationMs = e.durationMs,
        updatedAtMs = e.updatedAtMs,
    )

    private fun dtoToWatchProgress(d: WatchProgressDto): WatchProgressEntity? {
        // valueOf throws IllegalArgumentException for an unknown name. runCatching turns that into
        // null, and the caller then skips the entry.
        val type = runCatching { WatchContentType.valueOf(d.contentType.uppercase()) }.getOrNull() ?: return null
        return WatchProgressEntity(
            playlistId = d.playlistId,
            contentId = d.contentId,
            contentType = type,
            title = d.title,
            positionMs = d.positionMs,
            durationMs = d.durationMs,
            updatedAtMs = d.updatedAtMs,
        )
    }

    /**
     * Positional arguments: this order must match the parameter order of both ChannelPrefDto and
     * ChannelPreferenceEntity, or values of the same type would silently swap.
     */
    private fun channelPrefToDto(e: ChannelPreferenceEntity) = ChannelPrefDto(
        e.playlistId, e.channelId, e.hidden, e.sortOrder, e.customNumber, e.locked,
    )

    /**
     * Mirror of channelPrefToDto with the same positional order.
     */
    private fun dtoToChannelPref(d: ChannelPrefDto) = ChannelPreferenceEntity(
        d.playlistId, d.channelId, d.hidden, d.sortOrder, d.customNumber, d.locked,
    )

    /**
     * Positional too; hidden and sortOrder must stay in this order in both types.
     */
    private fun groupPrefToDto(e: GroupPreferenceEntity) =
        GroupPrefDto(e.playlistId, e.groupName, e.hidden, e.sortOrder)

    private fun dtoToGroupPref(d: GroupPrefDto) =
        GroupPreferenceEntity(d.playlistId, d.groupName, d.hidden, d.sortOrder)

    /**
     * Locked groups carry only playlist and group name, in the same order in both directions.
     */
    private fun lockedGroupToDto(e: LockedGroupEntity) = LockedGroupDto(e.playlistId, e.groupName)
    private fun dtoToLockedGroup(d: LockedGroupDto) = LockedGroupEntity(d.playlistId, d.groupName)

    /**
     * Kids allowed groups map one to one on playlist and group name.
     */
    private fun kidsAllowedGroupToDto(e: KidsAllowedGroupEntity) =
        KidsAllowedGroupDto(e.playlistId, e.groupName)

    private fun dtoToKidsAllowedGroup(d: KidsAllowedGroupDto) =
        KidsAllowedGroupEntity(d.playlistId, d.groupName)

    /**
     * The category name rides along, but merge keys hidden bouquets only by playlist and category
     * id.
     */
    private fun hiddenBouquetToDto(e: HiddenBouquetEntity) =
        HiddenBouquetDto(e.playlistId, e.categoryId, e.categoryName)

    private fun dtoToHiddenBouquet(d: HiddenBouquetDto) =
        HiddenBouquetEntity(d.playlistId, d.categoryId, d.categoryName)

    /**
     * channelIds comes from the entity's own decoding method. The reverse direction re-encodes it
     * with CustomGroupChannels.encode into channelIdsJson.
     */
    private fun customGroupToDto(e: CustomChannelGroupEntity) = CustomGroupDto(
        id = e.id,
        playlistId = e.playlistId,
        name = e.name,
        channelIds = e.channelIds(),
        sortOrder = e.sortOrder,
        hidden = e.hidden,
    )

    /**
     * channelIds is stored as encoded JSON text, not as a list column.
     */
    private fun dtoToCustomGroup(d: CustomGroupDto) = CustomChannelGroupEntity(
        id = d.id,
        playlistId = d.playlistId,
        name = d.name,
        channelIdsJson = CustomGroupChannels.encode(d.channelIds),
        sortOrder = d.sortOrder,
        hidden = d.hidden,
    )

    /**
     * Six positional fields: the four nullable overrides must keep the same order as in
     * ChannelOverrideEntity.
     */
    private fun channelOverrideToDto(e: ChannelOverrideEntity) = ChannelOverrideDto(
        e.playlistId, e.channelId, e.name, e.group, e.streamUrl, e.epgId,
    )

    /**
     * Positional mirror; name, group, streamUrl and epgId are nullable Strings, so a reordering
     * would compile without error.
     */
    private fun dtoToChannelOverride(d: ChannelOverrideDto) = ChannelOverrideEntity(
        d.playlistId, d.channelId, d.name, d.group, d.streamUrl, d.epgId,
    )

    /**
     * Positional mapping, with logoUrl last and nullable on the DTO.
     */
    private fun customM3uChannelToDto(e: CustomM3uChannelEntity) = CustomM3uChannelDto(
        e.playlistId, e.channelId, e.name, e.group, e.streamUrl, e.logoUrl,
    )

    /**
     * Mirror of customM3uChannelToDto; all String fields, so their order matters.
     */
    private fun dtoToCustomM3uChannel(d: CustomM3uChannelDto) = CustomM3uChannelEntity(
        d.playlistId, d.channelId, d.name, d.group, d.streamUrl, d.logoUrl,
    )

    /**
     * watchedAtMs is carried so that merge can keep the most recently watched entry.
     */
    private fun recentChannelToDto(e: RecentChannelEntity) = RecentChannelDto(
        e.playlistId, e.channelId, e.channelName, e.watchedAtMs,
    )

    /**
     * Positional mirror of recentChannelToDto.
     */
    private fun dtoToRecentChannel(d: RecentChannelDto) = RecentChannelEntity(
        d.playlistId, d.channelId, d.channelName, d.watchedAtMs,
    )

    /**
     * The entity's profile id is dropped here; the DTO carries no profile.
     */
    private fun smartZapToDto(e: SmartZapEntity) = SmartZapDto(
        e.playlistId, e.channelId, e.channelName, e.hourOfDay, e.tuneCount, e.lastTunedMs,
    )

    /**
     * The profile id is supplied by the caller (the active profile), so on import all hints land
     * under one profile.
     */
    private fun dtoToSmartZap(d: SmartZapDto, profileId: String) = SmartZapEntity(
        profileId, d.playlistId, d.channelId, d.channelName, d.hourOfDay, d.tuneCount, d.lastTunedMs,
    )

    /**
     * Positional; the notified flag travels, so a reminder already fired on one device arrives
     * marked as notified.
     */
    private fun epgReminderToDto(e: EpgReminderEntity) = EpgReminderDto(
        e.id, e.playlistId, e.channelId, e.programTitle, e.startMs, e.notified,
    )

    /**
     * Mirror of epgReminderToDto with the same field order.
     */
    private fun dtoToEpgReminder(d: EpgReminderDto) = EpgReminderEntity(
        d.id, d.playlistId, d.channelId, d.programTitle, d.startMs, d.notified,
    )

    /**
     * Eight positional fields; programStartMs, programEndMs and addedAtMs are all Long and must
     * not swap.
     */
    private fun epgFavoriteProgramToDto(e: EpgFavoriteProgramEntity) = EpgFavoriteProgramDto(
        e.id, e.playlistId, e.channelId, e.channelName,
        e.programTitle, e.programStartMs, e.programEndMs, e.addedAtMs,
    )

    /**
     * Mirror of epgFavoriteProgramToDto.
     */
    private fun dtoToEpgFavoriteProgram(d: EpgFavoriteProgramDto) = EpgFavoriteProgramEntity(
        d.id, d.playlistId, d.channelId, d.channelName,
        d.programTitle, d.programStartMs, d.programEndMs, d.addedAtMs,
    )

    /**
     * Note DTO order puts channelId before playlistId, unlike most other DTOs here.
     */
    private fun epgNoteToDto(e: EpgProgramNoteEntity) = EpgNoteDto(
        e.id, e.channelId, e.playlistId, e.programStartMs, e.programTitle, e.noteText, e.updatedAtMs,
    )

    /**
     * A blank note text returns null, and applyLocal filters that out with mapNotNull.
     */
    private fun dtoToEpgNote(d: EpgNoteDto) =
        if (d.noteText.isBlank()) null else EpgProgramNoteEntity(
            id = d.id,
            channelId = d.channelId,
            playlistId = d.playlistId,
            programStartMs = d.programStartMs,
            programTitle = d.programTitle,
            noteText = d.noteText,
            updatedAtMs = d.updatedAtMs,
        )

    /**
     * The keyword is exported as stored; only the import side normalizes it.
     */
    private fun epgKeywordToDto(e: EpgKeywordAlertEntity) = EpgKeywordDto(
        e.id, e.keyword, e.enabled, e.createdAtMs,
    )

    /**
     * Keywords are trimmed and lowercased on import, so "  News " is stored as "news".
     */
    private fun dtoToEpgKeyword(d: EpgKeywordDto) = EpgKeywordAlertEntity(
        id = d.id,
        keyword = d.keyword.trim().lowercase(),
        enabled = d.enabled,
        createdAtMs = d.createdAtMs,
    )

    /**
     * Days are sorted so the exported list has a stable order. Both minute bounds are passed
     * through normalizeMinutesOfDay on export as well as on import.
     */
    private fun epgReminderTemplateToDto(t: EpgReminderTemplate) = EpgReminderTemplateDto(
        id = t.id,
        name = t.name,
        keywordPattern = t.keywordPattern,
        daysOfWeek = t.daysOfWeek.sorted(),
        enabled = t.enabled,
        autoApply = t.autoApply,
        activeFromMinutes = EpgReminderTemplate.normalizeMinutesOfDay(t.activeFromMinutes),
        activeToMinutes = EpgReminderTemplate.normalizeMinutesOfDay(t.activeToMinutes),
    )

    /**
     * Days outside 1..7 are dropped and duplicates collapse through toSet, so [0, 1, 1, 7, 8]
     * becomes {1, 7}. Name and pattern are trimmed.
     */
    private fun dtoToEpgReminderTemplate(dto: EpgReminderTemplateDto): EpgReminderTemplate = EpgReminderTemplate(
        id = dto.id,
        name = dto.name.trim(),
        keywordPattern = dto.keywordPattern.trim(),
        daysOfWeek = dto.daysOfWeek.filter { it in 1..7 }.toSet(),
        enabled = dto.enabled,
        autoApply = dto.autoApply,
        activeFromMinutes = EpgReminderTemplate.normalizeMinutesOfDay(dto.activeFromMinutes),
        activeToMinutes = EpgReminderTemplate.normalizeMinutesOfDay(dto.activeToMinutes),
    )

    /**
     * Remote entries overwrite local ones with the same key, and keys found on only one side
     * survive. For example, {a=1, b=2} merged with remote {b=3} gives {a=1, b=3}.
     */
    private fun mergeStringMaps(local: Map<String, String>, remote: Map<String, String>): Map<String, String> =
        buildMap {
            putAll(local)
            putAll(remote)
        }

    /**
     * Local items fill a LinkedHashMap first, so result order is local key order followed by keys
     * that appear only in remote. Duplicate keys inside local keep the last one. A duplicate
     * inside remote is run through prefer against the earlier remote winner.
     */
    private fun <T, K> mergeItems(
        local: List<T>,
        remote: List<T>,
        key: (T) -> K,
        prefer: (existing: T, incoming: T) -> T,
    ): List<T> {
        val merged = LinkedHashMap<K, T>()
        for (item in local) merged[key(item)] = item
        for (item in remote) {
            val itemKey = key(item)
            val existing = merged[itemKey]
            merged[itemKey] = if (existing == null) item else prefer(existing, item)
        }
        return merged.values.toList()
    }

    /**
     * Same algorithm as mergeItems, with the key type fixed to String.
     */
    private fun <T> mergeItemsById(
        local: List<T>,
        remote: List<T>,
        key: (T) -> String,
        prefer: (existing: T, incoming: T) -> T,
    ): List<T> {
        val merged = LinkedHashMap<String, T>()
        for (item in local) merged[key(item)] = item
        for (item in remote) {
            val itemKey = key(item)
            val existing = merged[itemKey]
            merged[itemKey] = if (existing == null) item else prefer(existing, item)
        }
        return merged.values.toList()
    }

    // ---------- DTOs ----------

    @Serializable
    data class ChannelOverrideDto(
        val playlistId: String,
        val channelId: String,
        val name: String? = null,
        val group: String? = null,
        val streamUrl: String? = null,
        val epgId: String? = null,
    )

    /**
     * Only the playlist and channel ids are required; a missing customNumber decodes as null.
     */
    @Serializable
    data class ChannelPrefDto(
        val playlistId: String,
        val channelId: String,
        val hidden: Boolean = false,
        val sortOrder: Int = 0,
        val customNumber: Int? = null,
        val locked: Boolean = false,
    )

    /*
     * Defaults let payloads lacking channelIds, sortOrder or hidden still decode into CustomGroupDto.
     */
    // ---- wire types (serialized with field-name keys) ----

    @Serializable
    data class CustomGroupDto(
        val id: String,
        val playlistId: String,
        val name: String,
        val channelIds: List<String> = emptyList(),
        val sortOrder: Int = 0,
        val hidden: Boolean = false,
    )

    /**
     * Serializable entry for a channel of a custom M3U playlist.
     */
    @Serializable
    data class CustomM3uChannelDto(
        val playlistId: String,
        val channelId: String,
        val name: String,
        val group: String,
        val streamUrl: String,
        val logoUrl: String? = null,
    )

    /**
     * Only id, playlistId and channelId are required. A missing addedAtMs becomes 0, which loses
     * every timestamp comparison in merge except a tie.
     */
    @Serializable
    data class EpgFavoriteProgramDto(
        val id: String,
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val programTitle: String = "",
        val programStartMs: Long = 0L,
        val programEndMs: Long = 0L,
        val addedAtMs: Long = 0L,
    )

    /*
     * Sincronização de preferências pessoais do usuário entre dispositivos via painel web.
     *
     * Inclui, entre outros dados:
     *   - EPG Keywords (palavras‑chave monitoradas + estado ativo/inativo)
     *   - Notas de programa do EPG
     */
    // ── DTOs de transporte JSON ───────────────────────────────────────────────

    @Serializable
    data class EpgKeywordDto(
        val id: String,
        val keyword: String,
        val enabled: Boolean = true,
        val createdAtMs: Long = 0
    )

    /**
     * programStartMs has no default, so a payload without it fails to decode. A missing noteText
     * decodes as blank and is then dropped on apply.
     */
    @Serializable
    data class EpgNoteDto(
        val id: String,
        val channelId: String,
        val playlistId: String,
        val programStartMs: Long,
        val programTitle: String = "",
        val noteText: String = "",
        val updatedAtMs: Long = 0
    )

    /*
     * Holds serializable reminder DTOs; fields with defaults may be absent when decoding.
     */
    // ── EPG reminders ─────────────────────────────────────────────────────────

    @Serializable
    data class EpgReminderDto(
        val id: String,
        val playlistId: String,
        val channelId: String,
        val programTitle: String = "",
        val startMs: Long = 0L,
        val notified: Boolean = false,
    )

    /**
     * Null minute bounds are allowed and go through normalizeMinutesOfDay in both conversion
     * directions.
     */
    @Serializable
    data class EpgReminderTemplateDto(
        val id: String,
        val name: String,
        val keywordPattern: String,
        val daysOfWeek: List<Int> = emptyList(),
        val enabled: Boolean = true,
        val autoApply: Boolean = false,
        val activeFromMinutes: Int? = null,
        val activeToMinutes: Int? = null,
    )

    /**
     * A missing profileId decodes as "default", the same value dtoToFavorite substitutes for a
     * blank one.
     */
    @Serializable
    data class FavoriteDto(
        val profileId: String = "default",
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val addedAt: Long = 0L
    )

    /**
     * The key fields are required; the visibility and order fields default.
     */
    @Serializable
    data class GroupPrefDto(
        val playlistId: String,
        val groupName: String,
        val hidden: Boolean = false,
        val sortOrder: Int = 0
    )

    // ── Hidden bouquets ─────────────────────────────────────────────────────

    @Serializable
    data class HiddenBouquetDto(
        val playlistId: String,
        val categoryId: String,
        val categoryName: String = "",
    )

    // ── Kids profile ────────────────────────────────────────────────────────

    @Serializable
    data class KidsAllowedGroupDto(
        val playlistId: String,
        val groupName: String,
    )

    /**
     * The default is disabled with no allowed groups, and that default is what applyLocal writes
     * when a payload omits the kids profile.
     */
    @Serializable
    data class KidsProfileDto(
        val enabled: Boolean = false,
        val allowedGroups: List<KidsAllowedGroupDto> = emptyList(),
    )

    // ─── JSON tipleri ────────────────────────────────────────────────────────
    @Serializable
    data class LockedGroupDto(
        val playlistId: String,
        val groupName: String,
    )

    /**
     * Only merge reads this type, comparing startedAtMs; collectLocal never fills it.
     */
    @Serializable
    data class NowPlayingDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val startedAtMs: Long = 0L,
        val deviceId: String = "",
    )

    /*
     * Serializable DTOs for the user's local preference data.
     */
    @Serializable
    data class RecentChannelDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val watchedAtMs: Long = 0L,
    )

    /**
     * hourOfDay is part of the merge key, so the same channel at different hours gives separate
     * hints.
     */
    @Serializable
    data class SmartZapDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val hourOfDay: Int = 0,
        val tuneCount: Int = 0,
        val lastTunedMs: Long = 0L,
    )

    /**
     * Bundles a user's saved preferences; every field has a default so partial
     * payloads still deserialize.
     */
    @Serializable
    data class UserPrefsDto(
        val activeProfileId: String = "",
        val favorites: List<FavoriteDto> = emptyList(),
        val watchProgress: List<WatchProgressDto> = emptyList(),
        val channelPrefs: List<ChannelPrefDto> = emptyList(),
        val groupPrefs: List<GroupPrefDto> = emptyList(),
        val lockedGroups: List<LockedGroupDto> = emptyList(),
        val hiddenBouquets: List<HiddenBouquetDto> = emptyList(),
        val customGroups: List<CustomGroupDto> = emptyList(),
        val channelOverrides: List<ChannelOverrideDto> = emptyList(),
        val customM3uChannels: List<CustomM3uChannelDto> = emptyList(),
        val recentChannels: List<RecentChannelDto> = emptyList(),
        val smartZapHints: List<SmartZapDto> = emptyList(),
        val epgReminders: List<EpgReminderDto> = emptyList(),
        val epgFavoritePrograms: List<EpgFavoriteProgramDto> = emptyList(),
        val epgNotes: List<EpgNoteDto> = emptyList(),
        val epgKeywords: List<EpgKeywordDto> = emptyList(),
        val epgReminderTemplates: List<EpgReminderTemplateDto> = emptyList(),
        val subtitlePrefs: Map<String, String> = emptyMap(),
        val audioPrefs: Map<String, String> = emptyMap(),
        val nowPlaying: NowPlayingDto? = null,
        val kidsProfile: KidsProfileDto = KidsProfileDto(),
        val epgRefreshRequestedAt: Double? = null,
        /** Settings als JSON-String. */
        val paritySettingsJson: String = "",
        /** Zeitstempel der Settings (epoch ms). */
        val paritySettingsUpdatedAtMs: Long = 0L,
    )

    /*
     * In WatchProgressDto, only playlistId, contentId and contentType are required when decoding;
     * other fields default.
     */
    // One saved playback position for a content item of a playlist.
    @Serializable
    data class WatchProgressDto(
        val playlistId: String,
        val contentId: String,
        val contentType: String,
        val title: String = "",
        val positionMs: Long = 0L,
        val durationMs: Long = 0L,
        val updatedAtMs: Long = 0L,
    )
}
