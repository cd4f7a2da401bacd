/*
 * Decides whether an upcoming EPG program fits a reminder template. matchesProgram applies its
 * checks in a fixed order: the enabled flag, a future start, the day of week, the local time
 * window and then the keyword pattern. It returns false at the first check that fails. The
 * companion helpers keep no state and can also be called on their own.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.EpgProgram
import kotlinx.serialization.Serializable

/**
 * Modelo compartido de plantilla EPG.
 */
@Serializable
data class EpgReminderTemplate(
    val id: String,
    val name: String,
    val keywordPattern: String,
    val daysOfWeek: Set<Int> = emptySet(),
    val enabled: Boolean = true,
    val autoApply: Boolean = false,
    val activeFromMinutes: Int? = null,
    val activeToMinutes: Int? = null
) {
    fun matchesProgram(program: EpgProgram, nowMs: Long): Boolean {
        if (!enabled) return false
        // A program that starts exactly at nowMs counts as already started and is rejected.
        if (program.startMs <= nowMs) return false

        if (daysOfWeek.isNotEmpty()) {
            val day = dayOfWeekIso(program.startMs)
            if (day !in daysOfWeek) return false
        }

        if (!matchesTimeWindow(activeFromMinutes, activeToMinutes, program.startMs)) {
            return false
        }

        return matchesKeywordPattern(keywordPattern, program.title, program.description)
    }

    companion object {
        fun normalizeMinutesOfDay(value: Int?): Int? {
            if (value == null) return null
            // Only 0..1439, the minutes in one day, is kept; any other value becomes null and is
            // treated as unset.
            if (value in 0..1439) return value
            return null
        }

        fun matchesTimeWindow(
            fromMinutes: Int?,
            toMinutes: Int?,
            timeMs: Long
        ): Boolean {
            val from = normalizeMinutesOfDay(fromMinutes)
            val to = normalizeMinutesOfDay(toMinutes)
            if (from == null && to == null) return true
            // A window with only one bound set places no limit on the time, so both bounds are
            // needed to filter.
            if (from == null || to == null) return true
            val minutes = localMinutesOfDay(timeMs)
            // Both ends are inclusive. When from is greater than to, the window wraps past
            // midnight, so from 1320 to 120 accepts 1400 and 60 but rejects 600.
            return if (from <= to) {
                minutes in from..to
            } else {
                // La ventana cruza la medianoche
                minutes >= from || minutes <= to
            }
        }

        fun matchesKeywordPattern(
            pattern: String,
            title: String,
            description: String
        ): Boolean {
            val trimmed = pattern.trim()
            if (trimmed.isEmpty()) return false
            val text = buildString {
                append(title)
                append('\n')
                append(description)
            }
            // Text between a leading and a trailing slash is used as a case-insensitive regex, and
            // an invalid regex gives false instead of throwing. A lone "/" is too short for this
            // and is searched as plain text.
            if (isRegexPattern(trimmed)) {
                val body = trimmed.removePrefix("/").removeSuffix("/")
                return runCatching {
                    Regex(body, RegexOption.IGNORE_CASE).containsMatchIn(text)
                }.getOrElse { false }
            }
            return text.contains(trimmed, ignoreCase = true)
        }

        private fun isRegexPattern(pattern: String): Boolean =
            pattern.length >= 2 && pattern.startsWith("/") && pattern.endsWith("/")
    }
}
