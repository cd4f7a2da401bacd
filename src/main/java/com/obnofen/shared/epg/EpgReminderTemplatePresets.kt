/*
 * Holds three built-in EPG reminder presets and helpers over a caller-owned list of custom
 * presets. Lookups search built-ins before custom entries. Upsert and remove return new lists
 * without changing the input, so callers must keep the result.
 */
package com.obnofen.shared.epg

object EpgReminderTemplatePresets {
    val sport = EpgReminderTemplatePreset(
        id = "sport",
        name = "Sport",
        keywordPattern = "/sport|mecz|liga/",
        daysOfWeek = setOf(5, 6, 7),
    )
    val news = EpgReminderTemplatePreset(
        id = "news",
        name = "News",
        keywordPattern = "/wiadomo|news|fakty/",
        daysOfWeek = setOf(1, 2, 3, 4, 5),
    )
    val filmy = EpgReminderTemplatePreset(
        id = "filmy",
        name = "Filmy",
        keywordPattern = "/film|kino|premiera/",
        daysOfWeek = setOf(5, 6, 7),
    )

    val all: List<EpgReminderTemplatePreset> = listOf(sport, news, filmy)

    fun merged(customPresets: List<EpgReminderTemplatePreset>): List<EpgReminderTemplatePreset> =
        all + customPresets

    /**
     * Built-ins are searched first, so a custom preset with id "SPORT" is never returned.
     */
    fun byId(id: String, customPresets: List<EpgReminderTemplatePreset> = emptyList()): EpgReminderTemplatePreset? =
        merged(customPresets).firstOrNull { it.id.equals(id, ignoreCase = true) }

    fun upsertCustomPreset(
        existing: List<EpgReminderTemplatePreset>,
        template: EpgReminderTemplate,
        newId: () -> String,
    ): List<EpgReminderTemplatePreset>? {
        val name = template.name.trim()
        val keyword = template.keywordPattern.trim()
        // Returns null when the trimmed name or keyword is blank, before newId is called.
        if (name.isEmpty() || keyword.isEmpty()) return null
        val id = newId()
        // Day numbers outside 1..7 are dropped, so {0, 3, 9} becomes {3}.
        val preset = EpgReminderTemplatePreset(
            id = id,
            name = name,
            keywordPattern = keyword,
            daysOfWeek = template.daysOfWeek.filter { it in 1..7 }.toSet(),
        )
        // A preset with the same name ignoring case is replaced; the new one goes last with a
        // fresh id.
        return existing.filterNot { it.name.equals(name, ignoreCase = true) } + preset
    }

    /**
     * Matches the id ignoring case.
     */
    fun removeCustomPresetFromList(
        existing: List<EpgReminderTemplatePreset>,
        id: String,
    ): List<EpgReminderTemplatePreset> =
        existing.filterNot { it.id.equals(id, ignoreCase = true) }

    const val ID_SPORT = "sport"
    const val ID_NEWS = "news"
    const val ID_FILMY = "filmy"
}
