/*
 * Checks reminder templates against a programme's start day, time window and keyword pattern, and
 * round trips EPG mappings through CSV. The template test pins the default time zone to UTC and
 * restores it in finally, since the day and minute checks use local time.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.EpgProgram
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EpgTemplatesAndMappingTest {
    @Test
    fun reminderTemplateMatchesUpcomingProgrammesByDayWindowAndPattern() {
        val tz = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // Tuesday 2023-11-14 22:13 UTC; the window wraps past midnight (22:00..01:00).
            val start = 1_700_000_000_000
            val match = EpgProgram("c", "Champions League", start, start + 3_600_000, "Live football")
            // Slashes mark the pattern as a regular expression; day 2 is Tuesday and the minutes
            // span 22:00 to 01:00.
            val template = EpgReminderTemplate("t", "Football", "/champ.*league/", setOf(2), activeFromMinutes = 1320, activeToMinutes = 60)
            assertTrue(template.matchesProgram(match, nowMs = start - 1))
            // Only programmes starting after now match; once now equals the start it no longer
            // does.
            assertFalse(template.matchesProgram(match, nowMs = start))
            assertFalse(template.copy(daysOfWeek = setOf(3)).matchesProgram(match, start - 1))
            assertFalse(template.copy(activeFromMinutes = 600, activeToMinutes = 720).matchesProgram(match, start - 1))
            // An invalid regular expression yields no match instead of throwing.
            assertFalse(template.copy(keywordPattern = "/[/").matchesProgram(match, start - 1))
        } finally {
            TimeZone.setDefault(tz)
        }
    }

    @Test
    fun epgMappingCsvRoundTripsOverridesWithQuotedNames() {
        val channels = listOf(Channel("1", "News, \"HD\"", "G", "u", epgId = "news.uk"), Channel("2", "Local", "G", "u"))
        val csv = formatEpgMappingCsv("pl1", buildEpgMappingCsvRows(channels, mapOf("1" to "bbcnews.uk")))
        val doc = parseEpgMappingCsv(csv)
        assertEquals("pl1", doc.playlistId)
        assertEquals("News, \"HD\"", doc.rows[0].channelName)
        // Only channel 1 has an override, so only it comes back as an import mapping.
        assertEquals(mapOf("1" to "bbcnews.uk"), epgMappingImportMappings(doc.rows))
    }
}
