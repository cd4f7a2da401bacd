/*
 * Checks two EPG helpers against two fixed programmes. IcalExporter turns one channel's programmes
 * into iCalendar text, and EpgKeywordMatcher decides both keyword hits and whether a programme can
 * still be notified.
 */
package com.obnofen.app.data.epg

import com.obnofen.app.data.model.EpgProgram
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EpgExportAndAlertsTest {
    /**
     * Runs 1_800_000 ms (30 minutes) and has a description, so a keyword can match either the
     * title or the text.
     */
    private val news = EpgProgram("ch1", "Evening News", 1_700_000_000_000, 1_700_001_800_000, "Headlines")
    private val film = EpgProgram("ch2", "Film", 1_700_000_000_000, 1_700_007_200_000)

    @Test
    fun channelEpgExportsAsIcalWithOnlyThatChannelsProgrammes() {
        // film is on ch2, so only one VEVENT is expected. The summary is the channel's display
        // name, a colon and the title, and the start is the epoch milliseconds written in UTC
        // basic format.
        val ics = IcalExporter.exportForChannel("ch1", "One", listOf(news, film))
        assertTrue(ics.startsWith("BEGIN:VCALENDAR\r\n"))
        assertEquals(1, Regex("BEGIN:VEVENT").findAll(ics).count())
        assertTrue(ics.contains("SUMMARY:One: Evening News"))
        assertTrue(ics.contains("DTSTART:20231114T221320Z"))
    }

    @Test
    fun keywordAlertMatchesTitleOrDescriptionOfUpcomingProgrammes() {
        assertTrue(EpgKeywordMatcher.matchesKeyword("news", news.title, news.description))
        assertTrue(EpgKeywordMatcher.matchesKeyword("headlines", "Other", news.description))
        assertFalse(EpgKeywordMatcher.matchesKeyword("sport", news.title, news.description))
        // True a minute before the start and false one millisecond after the stop.
        assertTrue(EpgKeywordMatcher.isNotifiableProgram(news, nowMs = news.startMs - 60_000))
        assertFalse(EpgKeywordMatcher.isNotifiableProgram(news, nowMs = news.stopMs + 1))
    }
}
