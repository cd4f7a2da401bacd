package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

object UserPrefsSync {

    /**
     * Fields with defaults may be missing from serialized input; decoding then uses these
     * defaults.
     */
    @Serializable
    data class EpgReminderTemplateDto(
        val id: String,
        val name: String,
        val keywordPattern: String,
        val daysOfWeek: List<Int> = emptyList(),
        val enabled: Boolean = true,
        val autoApply: Boolean = false,
        val activeFromMinutes: Int? = null,
        val activeToMinutes: Int? = null,
    )

}
