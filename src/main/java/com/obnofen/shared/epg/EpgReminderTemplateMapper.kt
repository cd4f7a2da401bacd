/*
 * Converts reminder templates between the sync DTO and the shared model, copying every field
 * unchanged except daysOfWeek.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.panel.UserPrefsSync

/**
 * Conversión entre DTO de sincronización y modelo EPG compartido.
 */
fun UserPrefsSync.EpgReminderTemplateDto.toModel(): EpgReminderTemplate =
    EpgReminderTemplate(
        id = id,
        name = name,
        keywordPattern = keywordPattern,
        daysOfWeek = daysOfWeek.toSet(),
        enabled = enabled,
        autoApply = autoApply,
        activeFromMinutes = activeFromMinutes,
        activeToMinutes = activeToMinutes
    )

/**
 * Days are written out as a sorted list, so the DTO order stays the same every time; the reverse
 * mapping's toSet drops any duplicate days.
 */
fun EpgReminderTemplate.toDto(): UserPrefsSync.EpgReminderTemplateDto =
    UserPrefsSync.EpgReminderTemplateDto(
        id = id,
        name = name,
        keywordPattern = keywordPattern,
        daysOfWeek = daysOfWeek.sorted(),
        enabled = enabled,
        autoApply = autoApply,
        activeFromMinutes = activeFromMinutes,
        activeToMinutes = activeToMinutes
    )
