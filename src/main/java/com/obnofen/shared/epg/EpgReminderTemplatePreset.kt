package com.obnofen.shared.epg

import kotlinx.serialization.Serializable

/** Predefiniowany schemat przypomnienia EPG z domyślnymi dniami tygodnia. */
@Serializable
data class EpgReminderTemplatePreset(
    val id: String,
    val name: String,
    val keywordPattern: String,
    val daysOfWeek: Set<Int> = emptySet(),
)
