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
import com.obnofen.app.data.local.LockedGroupEntity
import com.obnofen.app.data.local.RecentChannelEntity
import com.obnofen.app.data.local.SmartZapEntity
import com.obnofen.app.data.local.WatchContentType
import com.obnofen.app.data.local.WatchProgressEntity
import com.obnofen.shared.settings.AppParitySettingsSync
import kotlin.math.max

/**
 * Merges local and remote preference sets. Timestamped items keep the newer entry per key;
 * the other lists prefer the remote entry.
 */
object UserPrefsSync {
    fun merge(local: UserPrefsDto, remote: UserPrefsDto): UserPrefsDto {
        // Every timestamp comparison below uses >=, so when the timestamps are equal the local
        // entry is kept. Lists with a remote-wins rule ignore the local value for a shared key,
        // even if it was edited more recently.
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
                        // Higher tuneCount wins. On equal counts the later lastTunedMs wins, and
                        // on a full tie the local hint is kept. For example, 5 tunes beats 3 tunes
                        // whatever their timestamps.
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
        // Parity settings carry their own updatedAt pair and go through AppParitySettingsSync
        // rather than the per-key list merge. They are applied afterwards with copy, so whatever
        // the constructor above put in these two fields is replaced.
        val (paritySettingsJson, parityUpdatedAtMs) = AppParitySettingsSync.mergeJson(
            local.paritySettingsJson,
            local.paritySettingsUpdatedAtMs,
            remote.paritySettingsJson,
            remote.paritySettingsUpdatedAtMs,
        )
        return merged.copy(
            paritySettingsJson = paritySettingsJson,
            paritySettingsUpdatedAtMs = parityUpdatedAtMs,
        )
    }

    /**
     * The enabled flag always comes from remote, even when only the local side changed it. Allowed
     * groups are merged by (playlistId, groupName), with remote winning for a shared key.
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
     * A missing side never clears the other side. With equal start times the local entry is kept.
     */
    private fun mergeNowPlaying(local: NowPlayingDto?, remote: NowPlayingDto?): NowPlayingDto? = when {
        local == null -> remote
        remote == null -> local
        local.startedAtMs >= remote.startedAtMs -> local
        else -> remote
    }

    /**
     * The later request is kept. For example, 10.0 and 12.5 give 12.5, and null with 12.5 also
     * gives 12.5.
     */
    private fun mergeEpgRefreshRequestedAt(local: Double?, remote: Double?): Double? = when {
        local == null -> remote
        remote == null -> local
        else -> max(local, remote)
    }

    /**
     * Unlike the lists, a non-blank local id wins over a different remote id, so each device keeps
     * its own active profile. When both are blank the result is "default", the same fallback that
     * dtoToFavorite uses.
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
     * A blank profileId is stored as "default", so favorites synced without a profile still have a
     * non-blank key.
     */
    private fun dtoToFavorite(d: FavoriteDto) = FavoriteEntity(
        profileId = d.profileId.ifBlank { "default" },
        playlistId = d.playlistId,
        channelId = d.channelId,
        channelName = d.channelName,
        addedAt = d.addedAt,
    )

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
        // The type name is uppercased before lookup, so "movie" and "MOVIE" resolve the same way.
        // A name that is not a WatchContentType makes valueOf throw. runCatching turns that into
        // null, and the whole item is then skipped instead of failing the sync.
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
     * Arguments are positional here and in the other short mappers. Adding or reordering a
     * constructor parameter of the same type would compile and silently swap fields.
     */
    private fun channelPrefToDto(e: ChannelPreferenceEntity) = ChannelPrefDto(
        e.playlistId, e.channelId, e.hidden, e.sortOrder, e.customNumber, e.locked,
    )

    private fun dtoToChannelPref(d: ChannelPrefDto) = ChannelPreferenceEntity(
        d.playlistId, d.channelId, d.hidden, d.sortOrder, d.customNumber, d.locked,
    )

    private fun groupPrefToDto(e: GroupPreferenceEntity) =
        GroupPrefDto(e.playlistId, e.groupName, e.hidden, e.sortOrder)

    private fun dtoToGroupPref(d: GroupPrefDto) =
        GroupPreferenceEntity(d.playlistId, d.groupName, d.hidden, d.sortOrder)

    private fun lockedGroupToDto(e: LockedGroupEntity) = LockedGroupDto(e.playlistId, e.groupName)
    private fun dtoToLockedGroup(d: LockedGroupDto) = LockedGroupEntity(d.playlistId, d.groupName)

    private fun kidsAllowedGroupToDto(e: KidsAllowedGroupEntity) =
        KidsAllowedGroupDto(e.playlistId, e.groupName)

    private fun dtoToKidsAllowedGroup(d: KidsAllowedGroupDto) =
        KidsAllowedGroupEntity(d.playlistId, d.groupName)

    private fun hiddenBouquetToDto(e: HiddenBouquetEntity) =
        HiddenBouquetDto(e.playlistId, e.categoryId, e.categoryName)

    private fun dtoToHiddenBouquet(d: HiddenBouquetDto) =
        HiddenBouquetEntity(d.playlistId, d.categoryId, d.categoryName)

    private fun customGroupToDto(e: CustomChannelGroupEntity) = CustomGroupDto(
        id = e.id,
        playlistId = e.playlistId,
        name = e.name,
        channelIds = e.channelIds(),
        sortOrder = e.sortOrder,
        hidden = e.hidden,
    )

    /**
     * The DTO's channel id list is stored on the entity as JSON through
     * CustomGroupChannels.encode. customGroupToDto reads it back with channelIds().
     */
    private fun dtoToCustomGroup(d: CustomGroupDto) = CustomChannelGroupEntity(
        id = d.id,
        playlistId = d.playlistId,
        name = d.name,
        channelIdsJson = CustomGroupChannels.encode(d.channelIds),
        sortOrder = d.sortOrder,
        hidden = d.hidden,
    )

    private fun channelOverrideToDto(e: ChannelOverrideEntity) = ChannelOverrideDto(
        e.playlistId, e.channelId, e.name, e.group, e.streamUrl, e.epgId,
    )

    private fun dtoToChannelOverride(d: ChannelOverrideDto) = ChannelOverrideEntity(
        d.playlistId, d.channelId, d.name, d.group, d.streamUrl, d.epgId,
    )

    private fun customM3uChannelToDto(e: CustomM3uChannelEntity) = CustomM3uChannelDto(
        e.playlistId, e.channelId, e.name, e.group, e.streamUrl, e.logoUrl,
    )

    private fun dtoToCustomM3uChannel(d: CustomM3uChannelDto) = CustomM3uChannelEntity(
        d.playlistId, d.channelId, d.name, d.group, d.streamUrl, d.logoUrl,
    )

    private fun recentChannelToDto(e: RecentChannelEntity) = RecentChannelDto(
        e.playlistId, e.channelId, e.channelName, e.watchedAtMs,
    )

    private fun dtoToRecentChannel(d: RecentChannelDto) = RecentChannelEntity(
        d.playlistId, d.channelId, d.channelName, d.watchedAtMs,
    )

    private fun smartZapToDto(e: SmartZapEntity) = SmartZapDto(
        e.playlistId, e.channelId, e.channelName, e.hourOfDay, e.tuneCount, e.lastTunedMs,
    )

    /**
     * SmartZapDto carries no profile, so the caller supplies the profileId. smartZapToDto drops it
     * in the other direction.
     */
    private fun dtoToSmartZap(d: SmartZapDto, profileId: String) = SmartZapEntity(
        profileId, d.playlistId, d.channelId, d.channelName, d.hourOfDay, d.tuneCount, d.lastTunedMs,
    )

    private fun epgReminderToDto(e: EpgReminderEntity) = EpgReminderDto(
        e.id, e.playlistId, e.channelId, e.programTitle, e.startMs, e.notified,
    )

    private fun dtoToEpgReminder(d: EpgReminderDto) = EpgReminderEntity(
        d.id, d.playlistId, d.channelId, d.programTitle, d.startMs, d.notified,
    )

    private fun epgFavoriteProgramToDto(e: EpgFavoriteProgramEntity) = EpgFavoriteProgramDto(
        e.id, e.playlistId, e.channelId, e.channelName,
        e.programTitle, e.programStartMs, e.programEndMs, e.addedAtMs,
    )

    private fun dtoToEpgFavoriteProgram(d: EpgFavoriteProgramDto) = EpgFavoriteProgramEntity(
        d.id, d.playlistId, d.channelId, d.channelName,
        d.programTitle, d.programStartMs, d.programEndMs, d.addedAtMs,
    )

    /**
     * Unlike the other EPG mappers, channelId comes before playlistId in this argument list. Both
     * are passed by position, so this order has to match EpgNoteDto's parameters.
     */
    private fun epgNoteToDto(e: EpgProgramNoteEntity) = EpgNoteDto(
        e.id, e.channelId, e.playlistId, e.programStartMs, e.programTitle, e.noteText, e.updatedAtMs,
    )

    /**
     * A blank note produces no entity, so an emptied note is not stored as an empty row.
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

    private fun epgKeywordToDto(e: EpgKeywordAlertEntity) = EpgKeywordDto(
        e.id, e.keyword, e.enabled, e.createdAtMs,
    )

    /**
     * Keywords are trimmed and lowercased on the way in. For example, "  News " is stored as
     * "news".
     */
    private fun dtoToEpgKeyword(d: EpgKeywordDto) = EpgKeywordAlertEntity(
        id = d.id,
        keyword = d.keyword.trim().lowercase(),
        enabled = d.enabled,
        createdAtMs = d.createdAtMs,
    )

    /**
     * The days are sorted and the minutes normalized, so two templates with the same settings
     * serialize to the same DTO regardless of entry order.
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

}
