/*
 * Turns a preset into a new enabled template with a random id and appends it to the current
 * template list before persisting that list. Auto-apply is always off, days outside 1..7 are
 * dropped, and no active-minute bounds are passed.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.epg.EpgReminderTemplate
import com.obnofen.app.data.epg.EpgReminderTemplatePreset
import java.util.UUID

internal class ObnofenViewModelAddEpgReminderTemplatePreset(
    private val preset: EpgReminderTemplatePreset,
    private val model: ObnofenViewModel,
) {
    suspend operator fun invoke() {
        val templateId = UUID.randomUUID().toString()
        val template = EpgReminderTemplate(
            id = templateId,
            name = preset.name,
            keywordPattern = preset.keywordPattern,
            daysOfWeek = preset.daysOfWeek.filter { it in 1..7 }.toSet(),
            enabled = true,
            autoApply = false,
        )
        val updated = model._state.value.epgReminderTemplates + template
        model.persistEpgReminderTemplates(updated)
    }
}
