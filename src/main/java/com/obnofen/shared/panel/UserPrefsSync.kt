package com.obnofen.shared.panel

import com.obnofen.shared.settings.AppParitySettingsSync
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

// Merges two user preference sets, item by item and field by field.
object UserPrefsSync {
    const val SUBTITLE_PREF_KEY_PREFIX = "subtitle_pref_"
    const val AUDIO_PREF_KEY_PREFIX = "audio_pref_"

    fun merge(local: UserPrefsDto, remote: UserPrefsDto): UserPrefsDto {
        // Where a prefer lambda compares with >=, a tie keeps the local item, because left is the
        // entry already in the map. activeProfileId takes the remote value only when the local one
        // is blank.
        val merged = UserPrefsDto(
            activeProfileId = local.activeProfileId.ifBlank { remote.activeProfileId },
            favorites = mergeItems(local.favorites, remote.favorites, { Triple(it.profileId, it.playlistId, it.channelId) }) { left, right ->
                if (left.addedAt >= right.addedAt) left else right
            },
            watchProgress = mergeItems(local.watchProgress, remote.watchProgress, { it.playlistId to it.contentId }) { left, right ->
                if (left.updatedAtMs >= right.updatedAtMs) left else right
            },
            channelPrefs = mergeItems(local.channelPrefs, remote.channelPrefs, { it.playlistId to it.channelId }) { _, right -> right },
            groupPrefs = mergeItems(local.groupPrefs, remote.groupPrefs, { it.playlistId to it.groupName }) { _, right -> right },
            lockedGroups = mergeItems(local.lockedGroups, remote.lockedGroups, { it.playlistId to it.groupName }) { _, right -> right },
            hiddenBouquets = mergeItems(local.hiddenBouquets, remote.hiddenBouquets, { it.playlistId to it.categoryId }) { _, right -> right },
            customGroups = mergeItemsById(local.customGroups, remote.customGroups, { it.id }) { _, right -> right },
            channelOverrides = mergeItems(local.channelOverrides, remote.channelOverrides, { it.playlistId to it.channelId }) { _, right -> right },
            customM3uChannels = mergeItems(local.customM3uChannels, remote.customM3uChannels, { it.playlistId to it.channelId }) { _, right -> right },
            recentChannels = mergeItems(local.recentChannels, remote.recentChannels, { it.playlistId to it.channelId }) { left, right ->
                if (left.watchedAtMs >= right.watchedAtMs) left else right
            },
            smartZapHints = mergeItemsById(local.smartZapHints, remote.smartZapHints, { "${it.playlistId}|${it.channelId}|${it.hourOfDay}" }) { left, right ->
                if (left.tuneCount > right.tuneCount ||
                    (left.tuneCount == right.tuneCount && left.lastTunedMs >= right.lastTunedMs)
                ) left else right
            },
            // EPG reminders: merge by id. On conflict, remote wins.
            epgReminders = mergeItemsById(local.epgReminders, remote.epgReminders, { it.id }) { _, right -> right },
            epgFavoritePrograms = mergeItemsById(local.epgFavoritePrograms, remote.epgFavoritePrograms, { it.id }) { left, right ->
                if (left.addedAtMs >= right.addedAtMs) left else right
            },
            epgNotes = mergeItemsById(local.epgNotes, remote.epgNotes, { it.id }) { left, right ->
                if (left.updatedAtMs >= right.updatedAtMs) left else right
            },
            epgKeywords = mergeItemsById(local.epgKeywords, remote.epgKeywords, { it.id }) { left, right ->
                if (left.createdAtMs >= right.createdAtMs) left else right
            },
            epgReminderTemplates = mergeItemsById(local.epgReminderTemplates, remote.epgReminderTemplates, { it.id }) { _, right -> right },
            subtitlePrefs = mergeStringMaps(local.subtitlePrefs, remote.subtitlePrefs),
            audioPrefs = mergeStringMaps(local.audioPrefs, remote.audioPrefs),
            nowPlaying = mergeNowPlaying(local.nowPlaying, remote.nowPlaying),
            kidsProfile = mergeKidsProfile(local.kidsProfile, remote.kidsProfile),
            // Timestamp LWW: si cualquiera tiene el otro null, gana el no-null.
            // Si ambos tienen valor, gana el mayor.
            epgRefreshRequestedAt = mergeEpgRefreshRequestedAt(local.epgRefreshRequestedAt, remote.epgRefreshRequestedAt),
        )
        // Both parity fields are set only here, through copy, so they always come from mergeJson
        // as (json, updatedAtMs). Anything the constructor would put in them is replaced.
        val paritySettings = mergeParitySettings(local, remote)
        return merged.copy(
            paritySettingsJson = paritySettings.first,
            paritySettingsUpdatedAtMs = paritySettings.second
        )
    }

    private fun mergeParitySettings(local: UserPrefsDto, remote: UserPrefsDto): Pair<String, Long> =
        AppParitySettingsSync.mergeJson(
            local.paritySettingsJson,
            local.paritySettingsUpdatedAtMs,
            remote.paritySettingsJson,
            remote.paritySettingsUpdatedAtMs
        )

    /**
     * enabled always comes from remote, even if only the local side changed. allowedGroups is the
     * union of both sides, and remote wins when (playlistId, groupName) matches.
     */
    private fun mergeKidsProfile(local: KidsProfileDto, remote: KidsProfileDto): KidsProfileDto =
        KidsProfileDto(
            remote.enabled,
            mergeItems(local.allowedGroups, remote.allowedGroups, { it.playlistId to it.groupName }) { _, right -> right }
        )

    private fun mergeNowPlaying(local: NowPlayingDto?, remote: NowPlayingDto?): NowPlayingDto? {
        if (local == null) return remote
        if (remote == null) return local
        // Unlike the list merges, a tie on startedAtMs goes to remote.
        return if (remote.startedAtMs >= local.startedAtMs) remote else local
    }

    private fun mergeEpgRefreshRequestedAt(local: Double?, remote: Double?): Double? {
        if (local == null) return remote
        if (remote == null) return local
        // For example, local 100.0 and remote 250.5 give 250.5. A single null side yields the
        // other side, and two nulls yield null.
        return maxOf(local, remote)
    }

    // Remote entries override local ones with the same key.
    private fun mergeStringMaps(local: Map<String, String>, remote: Map<String, String>): Map<String, String> {
        // When the other side is empty, the same map is returned without copying. Otherwise local
        // + remote builds a new map where remote values win.
        if (remote.isEmpty()) return local
        if (local.isEmpty()) return remote
        return local + remote
    }

    // Keeps first-seen key order; on a key clash, prefer(existing, remote) decides.
    private fun <T, K> mergeItems(
        local: List<T>,
        remote: List<T>,
        key: (T) -> K,
        prefer: (T, T) -> T
    ): List<T> {
        // Order is all local keys first, then remote keys not seen before. A duplicate key inside
        // local is overwritten without calling prefer. A duplicate inside remote goes through
        // prefer against the earlier one.
        val merged = LinkedHashMap<K, T>()
        for (item in local) {
            merged[key(item)] = item
        }
        for (item in remote) {
            val itemKey = key(item)
            val existing = merged[itemKey]
            merged[itemKey] = if (existing == null) item else prefer(existing, item)
        }
        return merged.values.toList()
    }

    /**
     * Works like mergeItems, with the key fixed to String. smartZapHints joins its three fields
     * with "|" to build that key.
     */
    private fun <T> mergeItemsById(
        local: List<T>,
        remote: List<T>,
        key: (T) -> String,
        prefer: (T, T) -> T
    ): List<T> {
        val merged = LinkedHashMap<String, T>()
        for (item in local) {
            merged[key(item)] = item
        }
        for (item in remote) {
            val itemKey = key(item)
            val existing = merged[itemKey]
            merged[itemKey] = if (existing == null) item else prefer(existing, item)
        }
        return merged.values.toList()
    }

    // Preferencias del usuario por canal que se comparten entre el panel y la app.
    /** Ajustes locales de un canal, identificado por su playlist y su id de canal. */
    @Serializable
    data class ChannelOverrideDto(
        val playlistId: String,
        val channelId: String,
        /** nombre editado, o null */
        val name: String? = null,
        /** grupo editado, o null */
        val group: String? = null,
        /** URL/stream editada, o null */
        val streamUrl: String? = null,
        /** epg-id editado, o null */
        val epgId: String? = null,
    )

    // Only playlistId and channelId are required when decoding; absent fields take their defaults.
    // Holds one channel's playlist, visibility, sort order, custom number and lock state.
    @Serializable
    data class ChannelPrefDto(
        val playlistId: String,
        val channelId: String,
        val hidden: Boolean = false,
        val sortOrder: Int = 0,
        val customNumber: Int? = null,
        val locked: Boolean = false,
    )

    // Holds sync DTOs; absent channelIds, sortOrder or hidden fields decode to their defaults.
    // A custom group: its id, playlist, name, channel ids, sort order and hidden flag.
    @Serializable
    data class CustomGroupDto(
        val id: String,
        val playlistId: String,
        val name: String,
        val channelIds: List<String> = emptyList(),
        val sortOrder: Int = 0,
        val hidden: Boolean = false,
    )

    // Holds no state; only groups nested serializable DTOs under one name.
    // A channel entry of a custom M3U playlist.
    @Serializable
    data class CustomM3uChannelDto(
        val playlistId: String,
        val channelId: String,
        val name: String,
        val group: String,
        val streamUrl: String,
        val logoUrl: String? = null,
    )

    // Holds no state; it only groups the serializable transfer classes, so nested types are referenced
    // as UserPrefsSync.<Name>.
    // Serializable transfer class for a favourite EPG program; the fields after channelId are
    // optional and fall back to their defaults.
    @Serializable
    data class EpgFavoriteProgramDto(
        val id: String,
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val programTitle: String = "",
        val programStartMs: Long = 0,
        val programEndMs: Long = 0,
        val addedAtMs: Long = 0,
    )

    /**
     * Defaulted fields may be absent from decoded JSON; only id, name and url are required.
     */
    @Serializable
    data class PlaylistDto(
        val id: String,
        val name: String,
        val url: String,
        val headersJson: String = "",
        val isDefault: Boolean = false,
        val isTrial: Boolean = false,
        val status: String = "unknown",
        val expiresAtMs: Long = 0L,
        val createdAtMs: Long = 0L,
        val updatedAtMs: Long = 0L,
    )

    @Serializable
    data class EpgKeywordDto(
        val id: String,
        val keyword: String,
        val enabled: Boolean = true,
        val createdAtMs: Long = 0L,
    )

    /**
     * Decoding fails unless channelId, playlistId and programStartMs are present, since they have
     * no defaults.
     */
    @Serializable
    data class EpgNoteDto(
        val id: String,
        val channelId: String,
        val playlistId: String,
        val programStartMs: Long,
        val programTitle: String = "",
        val noteText: String = "",
        val updatedAtMs: Long = 0L,
    )

    // Reminder fields that have defaults may be absent when decoding; the defaults fill them.
    /** Serializable EPG reminder entry. */
    @Serializable
    data class EpgReminderDto(
        val id: String,
        val playlistId: String,
        val channelId: String,
        val programTitle: String = "",
        val startMs: Long = 0,
        val notified: Boolean = false,
    )

    // Holds serializable DTOs; fields with defaults may be left out when decoding and take those
    // values.
    /** Single EPG reminder template. */
    @Serializable
    data class EpgReminderTemplateDto(
        val id: String,
        val name: String,
        val keywordPattern: String,
        val daysOfWeek: List<Int> = emptyList(),
        val enabled: Boolean = true,
        val autoApply: Boolean = false,
        val activeFromMinutes: Int? = null,
        val activeToMinutes: Int? = null
    )

    // Holds the serializable favorite and group preference DTOs.
    /**
     * Decoding fails without playlistId or channelId; other missing fields take their defaults.
     */
    @Serializable
    data class FavoriteDto(
        val profileId: String = "default",
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val addedAt: Long = 0
    )

    /**
     * A missing hidden or sortOrder decodes as false or 0.
     */
    @Serializable
    data class GroupPrefDto(
        val playlistId: String,
        val groupName: String,
        val hidden: Boolean = false,
        val sortOrder: Int = 0
    )

    // Sincroniza as preferências do usuário:
    //  • Bouquets ocultos (categorias que ele esconde)
    //  • Controle parental (modo infantil + grupos permitidos)
    /**
     * A missing categoryName decodes as an empty string.
     */
    @Serializable
    data class HiddenBouquetDto(
        val playlistId: String,
        val categoryId: String,
        val categoryName: String = "",
    )

    @Serializable
    data class KidsAllowedGroupDto(
        val playlistId: String,
        val groupName: String,
    )

    /**
     * With both defaults, an empty object decodes as kids mode off with no allowed groups.
     */
    @Serializable
    data class KidsProfileDto(
        val enabled: Boolean = false,
        val allowedGroups: List<KidsAllowedGroupDto> = emptyList(),
    )

    // Serializable data transfer classes for a locked playlist group and for the now-playing state.
    /**
     * Both fields lack defaults, so decoding fails if either is absent, unlike NowPlayingDto's
     * optional fields.
     */
    @Serializable
    data class LockedGroupDto(val playlistId: String, val groupName: String)

    // Device-synced "now playing" state.
    @Serializable
    data class NowPlayingDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val startedAtMs: Long = 0L,
        val deviceId: String = ""
    )

    /**
     * The two ids are required, as in SmartZapDto.
     */
    @Serializable
    data class RecentChannelDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val watchedAtMs: Long = 0,
    )

    /**
     * Decoding fails if playlistId or channelId is absent; the other fields fall back to "" or 0.
     */
    @Serializable
    data class SmartZapDto(
        val playlistId: String,
        val channelId: String,
        val channelName: String = "",
        val hourOfDay: Int = 0,
        val tuneCount: Int = 0,
        val lastTunedMs: Long = 0,
    )

    // Every UserPrefsDto property has a default, so kotlinx.serialization treats each one as optional
    // when decoding, and a payload missing a section decodes to an empty list, empty map, empty string
    // or zero. Only nowPlaying and epgRefreshRequestedAt can be null, and both default to null.
    /* ---------- DTOs -------------------------------------------------- */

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
        val paritySettingsJson: String = "",
        val paritySettingsUpdatedAtMs: Long = 0L,
    )

    // Typed JSON bodies for the preferences ↔ account sync.
    /**
     * Per-user preference state carried alongside the sync payload. Every
     * field has a default, so fields missing from the JSON decode to empty
     * values and default values are not written out.
     */
    @Serializable
    data class UserPrefsExtras(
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
        // The extension blob's fields (uzantı blob'u): an empty, NULL or unreadable blob decodes to
        // the defaults (see decode).
        val window: Int = -1,
        val pip: Int = 0,
        val mute: Int = -1,
        val pwm_hide: Int = -1,
        val afr: Int = -1,
        val channel_pos: Int = -1,
        val cat_collapsed: String = "",
        val fav_channels: String = "",
        val ch_hidden: String = "",
        val pos_video: Int = -1,
        val pos_movies: Int = -1,
        val pos_series: Int = -1,
        val last_channel: String = "",
        val sub_mp_on: Int = -1,
        val sub_mp_lang: String = "",
        val sub_vod_on: Int = -1,
        val sub_vod_lang: String = "",
        val yt_quality: Int = -1,
        val yt_loop: Int = -1,
    ) {
        companion object {
            /**
             * Unknown keys are ignored, so a blob carrying fields this class lacks still decodes,
             * and lenient mode also accepts unquoted strings.
             */
            private val json = Json { ignoreUnknownKeys = true; isLenient = true }

            fun decode(raw: String?): UserPrefsExtras {
                if (raw.isNullOrBlank()) return UserPrefsExtras()
                // Any failure discards the whole blob, so one malformed field resets every setting
                // to its default rather than just that one.
                return runCatching {
                    json.decodeFromString<UserPrefsExtras>(raw)
                }.getOrDefault(UserPrefsExtras())
            }

            /**
             * Fields still at their default are omitted from the output, and decode restores them.
             */
            fun encode(extras: UserPrefsExtras): String =
                json.encodeToString(extras)
        }
    }

    /** İzleme ilerlemesi DTO'su. */
    @Serializable
    data class WatchProgressDto(
        val playlistId: String,
        val contentId: String,
        val contentType: String,
        val title: String = "",
        val positionMs: Long = 0,
        val durationMs: Long = 0,
        val updatedAtMs: Long = 0,
    )
}
