/*
 * Builds a new enabled EPG reminder template from name and pattern text that arrives already
 * trimmed, then appends it to the template list currently held in the view model's state. The
 * extended list is persisted through the model as a whole.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.epg.EpgReminderTemplate
import java.util.UUID

internal class ObnofenViewModelAddEpgReminderTemplate(
    private val trimmedName: String,
    private val trimmedPattern: String,
    private val daysOfWeek: Set<Int>,
    private val autoApply: Boolean,
    private val activeFromMinutes: Int?,
    private val activeToMinutes: Int?,
    private val model: ObnofenViewModel,
) {
    suspend operator fun invoke() {
        // Each call gets a fresh random id, so adding the same name and pattern twice gives two
        // separate templates.
        val templateId = UUID.randomUUID().toString()
        // Only day numbers 1..7 are valid days of the week.
        val normalizedDays = daysOfWeek.filter { it in 1..7 }.toSet()
        val template = EpgReminderTemplate(
            id = templateId,
            name = trimmedName,
            keywordPattern = trimmedPattern,
            daysOfWeek = normalizedDays,
            enabled = true,
            autoApply = autoApply,
            activeFromMinutes = EpgReminderTemplate.normalizeMinutesOfDay(activeFromMinutes),
            activeToMinutes = EpgReminderTemplate.normalizeMinutesOfDay(activeToMinutes),
        )
        // The new template goes at the end of the state's list as read at call time. The whole
        // resulting list is passed to persistEpgReminderTemplates.
        val updated = model._state.value.epgReminderTemplates + template
        model.persistEpgReminderTemplates(updated)
    }
}
