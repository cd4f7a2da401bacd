/*
 * Decides whether an upcoming EPG program fits an inline recording template. matchesProgram runs a
 * chain of filters (enabled flag, start strictly in the future, ISO weekday, local time-of-day
 * window, then keyword or /regex/ text) and returns false at the first one that fails. The
 * companion helpers keep no state and read the device's default time zone through Calendar, so
 * weekday and window results follow that zone.
 */
package com.obnofen.app.data.epg

import com.obnofen.app.data.model.EpgProgram
import java.util.Calendar
import kotlinx.serialization.Serializable

/**
 * Simple inline recording template: keyword or regex (`/pattern/`).
 * Matched against upcoming program title and description.
 *
 * [daysOfWeek] uses ISO weekday numbers 1 (Monday) .. 7 (Sunday). Empty
 * means "any day".
 *
 * [autoApply] defaults to false.
 *
 * [activeFromMinutes] / [activeToMinutes]: optional local time-of-day
 * recording hours (0..1439). Both may be omitted (all day). When from > to,
 * the window wraps over midnight (e.g. 18:00–02:00). Applies to program start.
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
    val activeToMinutes: Int? = null,
) {
    /**
     * Checks run cheapest first, so the text search, which may compile a regex, only happens once
     * every time-based filter has passed.
     */
    fun matchesProgram(program: EpgProgram, nowMs: Long = System.currentTimeMillis()): Boolean {
        if (!enabled) return false
        // A program that has already started, or that starts exactly at nowMs, is never matched.
        if (program.startMs <= nowMs) return false
        if (daysOfWeek.isNotEmpty() && dayOfWeekIso(program.startMs) !in daysOfWeek) return false
        if (!matchesTimeWindow(activeFromMinutes, activeToMinutes, program.startMs)) return false
        return matchesKeywordPattern(keywordPattern, program.title, program.description)
    }

    companion object {
        /**
         * Out-of-range values such as 1440 or -1 become null, which matchesTimeWindow treats as no
         * bound.
         */
        fun normalizeMinutesOfDay(value: Int?): Int? =
            value?.takeIf { it in 0..1439 }

        fun localMinutesOfDay(timeMs: Long): Int {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeMs
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            return hour * 60 + minute
        }

        fun matchesTimeWindow(
            fromMinutes: Int?,
            toMinutes: Int?,
            timeMs: Long,
        ): Boolean {
            val from = normalizeMinutesOfDay(fromMinutes)
            val to = normalizeMinutesOfDay(toMinutes)
            if (from == null && to == null) return true
            // One bound alone does not form a window, so a half-set window allows every time.
            if (from == null || to == null) return true
            val minutes = localMinutesOfDay(timeMs)
            // Both ends are inclusive. Example: from 1080 (18:00) to 120 (02:00) wraps, so 01:00
            // (60) passes through minutes <= to, while 10:00 (600) fails both tests.
            return if (from <= to) {
                minutes in from..to
            } else {
                minutes >= from || minutes <= to
            }
        }

        fun matchesKeywordPattern(pattern: String, title: String, description: String): Boolean {
            val trimmed = pattern.trim()
            if (trimmed.isEmpty()) return false
            val haystack = "$title\n$description"
            return if (isRegexPattern(trimmed)) {
                val regexBody = trimmed.removePrefix("/").removeSuffix("/")
                // An invalid regex body throws when the Regex is built; the throw is caught here
                // and the template then matches nothing.
                runCatching {
                    Regex(regexBody, setOf(RegexOption.IGNORE_CASE)).containsMatchIn(haystack)
                }.getOrElse { false }
            } else {
                haystack.contains(trimmed, ignoreCase = true)
            }
        }

        /**
         * The length check keeps a lone "/" as a plain keyword, even though it both starts and
         * ends with a slash.
         */
        private fun isRegexPattern(pattern: String): Boolean =
            pattern.length >= 2 && pattern.startsWith("/") && pattern.endsWith("/")

        /** Returns ISO weekday: 1 = Monday, 7 = Sunday. */
        fun dayOfWeekIso(timeMs: Long): Int {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeMs
            return when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.MONDAY -> 1
                Calendar.TUESDAY -> 2
                Calendar.WEDNESDAY -> 3
                Calendar.THURSDAY -> 4
                Calendar.FRIDAY -> 5
                Calendar.SATURDAY -> 6
                Calendar.SUNDAY -> 7
                else -> 1
            }
        }
    }
}
