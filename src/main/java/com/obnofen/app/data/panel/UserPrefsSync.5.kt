package com.obnofen.app.data.panel

import com.obnofen.app.data.epg.EpgReminderTemplate
import kotlinx.serialization.Serializable

object UserPrefsSync {
    /**
     * Days outside 1..7 are dropped and repeated days collapse into one.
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

    private fun mergeStringMaps(local: Map<String, String>, remote: Map<String, String>): Map<String, String> =
        buildMap {
            putAll(local)
            // Remote is added last, so it wins on every key both maps hold.
            putAll(remote)
        }

    private fun <T, K> mergeItems(
        local: List<T>,
        remote: List<T>,
        key: (T) -> K,
        prefer: (existing: T, incoming: T) -> T,
    ): List<T> {
        // Local entries go in first, so a key also found in remote keeps its local position. New
        // remote keys are appended in remote order.
        val merged = LinkedHashMap<K, T>()
        for (item in local) merged[key(item)] = item
        for (item in remote) {
            val itemKey = key(item)
            val existing = merged[itemKey]
            // Duplicate keys within remote also pass through prefer, weighed against the earlier
            // remote pick.
            merged[itemKey] = if (existing == null) item else prefer(existing, item)
        }
        return merged.values.toList()
    }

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
}
