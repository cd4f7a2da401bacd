package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

/**
 * Holds serializable DTOs; fields with defaults may be left out when decoding and take those
 * values.
 */
object UserPrefsSync {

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

}
