/*
 * Serializable reminder preset pairing an id and name with a keyword pattern and weekday numbers.
 */
package com.obnofen.app.data.epg

import kotlinx.serialization.Serializable

@Serializable
data class EpgReminderTemplatePreset(
    val id: String,
    val name: String,
    val keywordPattern: String,
    val daysOfWeek: Set<Int> = emptySet()
)
