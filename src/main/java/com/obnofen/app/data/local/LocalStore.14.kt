package com.obnofen.app.data.local

import com.obnofen.app.data.epg.EpgReminderTemplatePreset
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class LocalStore(private val json: Json) {

    suspend fun setCustomEpgTemplatePresets(presets: List<EpgReminderTemplatePreset>) {
        setSetting("custom_epg_template_presets_json", json.encodeToString(presets))
    }

    suspend fun getDismissedAnnouncementIds(): MutableSet<String> {
        val raw = getSetting("dismissed_announcement_ids") ?: return mutableSetOf()
        return try { json.decodeFromString<List<String>>(raw).toMutableSet() } catch (_: Throwable) { mutableSetOf() }
    }

    suspend fun dismissAnnouncementId(id: String) {
        val set = getDismissedAnnouncementIds()
        set.add(id)
        setSetting("dismissed_announcement_ids", json.encodeToString(set.toList()))
    }

    // ── EPG keyword reminder notifications ────────────────────────────────────
    // Tracks keys ending in "|startMs" so each one is notified only once.
    suspend fun getEpgKeywordNotifiedIds(): MutableSet<String> {
        val raw = getSetting("epg_keyword_notified_json") ?: return mutableSetOf()
        // Missing or unreadable JSON gives an empty set, so the next mark writes back only the new
        // id.
        return try { json.decodeFromString<List<String>>(raw).toMutableSet() } catch (_: Throwable) { mutableSetOf() }
    }

    suspend fun markEpgKeywordNotified(id: String) {
        val set = getEpgKeywordNotifiedIds()
        set.add(id)
        setSetting("epg_keyword_notified_json", json.encodeToString(set.toList()))
    }

    suspend fun pruneEpgKeywordNotifications(beforeMs: Long) {
        val set = getEpgKeywordNotifiedIds()
        // Nothing to prune, so the write is skipped.
        if (set.isEmpty()) return
        val pruned = set.filter { key ->
            val ts = key.substringAfterLast('|').toLongOrNull()
            ts == null || ts >= beforeMs
        }
        setSetting("epg_keyword_notified_json", json.encodeToString(pruned))
    }

    suspend fun isPlayerGesturesEnabled(): Boolean {
        // Any value other than "false", including none stored, counts as enabled.
        return getSetting("player_gestures_enabled") != "false"
    }

    suspend fun setPlayerGesturesEnabled(enabled: Boolean) {
        setSetting("player_gestures_enabled", enabled.toString())
    }

    suspend fun isPlayerZoomEnabled(): Boolean {
        return getSetting("player_zoom_enabled") != "false"
    }

    suspend fun setPlayerZoomEnabled(enabled: Boolean) {
        setSetting("player_zoom_enabled", enabled.toString())
    }

    suspend fun isVolumeZoneGesturesEnabled(): Boolean {
        val stored = getSetting("volume_zone_gestures_enabled")
        // Until this key is stored, volume-zone gestures follow the general gesture setting; once
        // set, it is independent.
        return if (stored != null) {
            stored != "false"
        } else {
            isPlayerGesturesEnabled()
        }
    }

    suspend fun setVolumeZoneGesturesEnabled(enabled: Boolean) {
        setSetting("volume_zone_gestures_enabled", enabled.toString())
    }

    suspend fun isShowHdrBadgeEnabled(): Boolean {
        return getSetting("show_hdr_badge") != "false"
    }

}
