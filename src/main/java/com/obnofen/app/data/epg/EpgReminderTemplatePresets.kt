/*
 * Holds three built-in reminder presets and manages user-defined ones kept in LocalStore. Lookups
 * merge the built-ins ahead of the custom presets and match ids ignoring case. Saving and removing
 * read the stored custom list, transform it with the internal list helpers, and write the whole
 * list back.
 */
package com.obnofen.app.data.epg

import com.obnofen.app.data.local.LocalStore
import java.util.UUID

object EpgReminderTemplatePresets {
    const val ID_SPORT = "sport"
    const val ID_NEWS = "news"
    const val ID_FILMY = "filmy"

    val sport = EpgReminderTemplatePreset(
        id = ID_SPORT,
        name = "Sport",
        keywordPattern = "/sport|mecz|liga/",
        daysOfWeek = setOf(5, 6, 7)
    )
    val news = EpgReminderTemplatePreset(
        id = ID_NEWS,
        name = "News",
        keywordPattern = "/wiadomo|news|fakty/",
        daysOfWeek = setOf(1, 2, 3, 4, 5)
    )
    val filmy = EpgReminderTemplatePreset(
        id = ID_FILMY,
        name = "Filmy",
        keywordPattern = "/film|kino|premiera/",
        daysOfWeek = setOf(5, 6, 7)
    )
    val all = listOf(sport, news, filmy)

    fun merged(customPresets: List<EpgReminderTemplatePreset>): List<EpgReminderTemplatePreset> =
        all + customPresets

    /**
     * Built-ins come first, so a custom preset whose id equals "sport" in any case is shadowed:
     * byId("SPORT") returns the built-in.
     */
    fun byId(id: String, customPresets: List<EpgReminderTemplatePreset> = emptyList()): EpgReminderTemplatePreset? =
        merged(customPresets).find { it.id.equals(id, ignoreCase = true) }

    suspend fun saveCustomPreset(store: LocalStore, template: EpgReminderTemplate) {
        val existing = store.getCustomEpgTemplatePresets()
        // A blank name or pattern leaves storage untouched.
        val updated = upsertCustomPreset(existing, template) ?: return
        store.setCustomEpgTemplatePresets(updated)
    }

    suspend fun removeCustomPreset(store: LocalStore, id: String) {
        store.setCustomEpgTemplatePresets(
            removeCustomPresetFromList(store.getCustomEpgTemplatePresets(), id)
        )
    }

    // Returns null when name or pattern is blank; otherwise replaces any preset with the same name (case-insensitive).
    internal fun upsertCustomPreset(
        existing: List<EpgReminderTemplatePreset>,
        template: EpgReminderTemplate
    ): List<EpgReminderTemplatePreset>? {
        val name = template.name.trim()
        val pattern = template.keywordPattern.trim()
        if (name.isEmpty() || pattern.isEmpty()) return null
        val preset = EpgReminderTemplatePreset(
            id = UUID.randomUUID().toString(),
            name = name,
            keywordPattern = pattern,
            daysOfWeek = template.daysOfWeek.filter { it in 1..7 }.toSet()
        )
        // A replaced preset gets a fresh random id and moves to the end of the list.
        return existing.filterNot { it.name.equals(name, ignoreCase = true) } + preset
    }

    internal fun removeCustomPresetFromList(
        existing: List<EpgReminderTemplatePreset>,
        id: String
    ): List<EpgReminderTemplatePreset> =
        existing.filterNot { it.id.equals(id, ignoreCase = true) }
}
