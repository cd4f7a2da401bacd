/*
 * Builds iCalendar text from EPG programs. export writes the calendar header, then one VEVENT per
 * program from veventLines, then the footer, and exportForChannel first narrows the list to one
 * channel. Event lines longer than 75 UTF-8 octets are folded by foldLine, text values go through
 * escapeText, and every line ends in CRLF.
 */
package com.obnofen.app.data.epg

import com.obnofen.app.data.model.EpgProgram
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Exports EPG programs as RFC 5545 (iCalendar) data.
 */
object IcalExporter {

    private const val PROD_ID = "-//OBNOFEN//EPG Export//PL"
    private const val CRLF = "\r\n"

    fun exportForChannel(
        channelId: String,
        channelName: String,
        programs: List<EpgProgram>,
    ): String {
        // Programs from other channels are dropped, and an empty result still yields a calendar
        // with no events.
        val matching = programs.filter { it.channelId == channelId }
        return export(matching, mapOf(channelId to channelName))
    }

    fun export(
        programs: List<EpgProgram>,
        channelNames: Map<String, String>,
    ): String = buildString {
        appendLine("BEGIN:VCALENDAR")
        appendLine("VERSION:2.0")
        appendLine("PRODID:$PROD_ID")
        appendLine("CALSCALE:GREGORIAN")
        appendLine("METHOD:PUBLISH")
        for (program in programs) {
            append(veventLines(program, channelNames))
        }
        // trimEnd removes this trailing CRLF and one is added back, so the output ends with
        // exactly one line break.
        appendLine("END:VCALENDAR")
    }.trimEnd() + CRLF

    internal fun veventLines(
        program: EpgProgram,
        channelNames: Map<String, String>,
    ): String {
        // A channel with no entry in channelNames shows its raw id in the summary.
        val channelName = channelNames[program.channelId] ?: program.channelId
        val summary = escapeText("$channelName: ${program.title}")
        // The UID depends only on channel id and start time, so re-exporting a program keeps its
        // UID, and two programs sharing both values share one UID.
        val uid = "obnofen-${program.channelId}-${program.startMs}@tvguide.example"
        // DTSTAMP is the moment of export, so it changes between runs even for identical input.
        val dtStamp = formatUtc(System.currentTimeMillis())

        return buildString {
            appendLine("BEGIN:VEVENT")
            appendFoldedLine("UID:$uid")
            appendFoldedLine("DTSTAMP:$dtStamp")
            appendFoldedLine("DTSTART:${formatUtc(program.startMs)}")
            appendFoldedLine("DTEND:${formatUtc(program.stopMs)}")
            appendFoldedLine("SUMMARY:$summary")
            if (program.description.isNotBlank()) {
                appendFoldedLine("DESCRIPTION:${escapeText(program.description)}")
            }
            appendLine("END:VEVENT")
        }
    }

    fun formatUtc(timeMs: Long): String {
        // A fresh formatter is made on each call because SimpleDateFormat holds mutable state. It
        // uses UTC with a Z suffix, so 0 gives 19700101T000000Z.
        val format = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return format.format(Date(timeMs))
    }

    /**
     * Backslash is escaped first so the backslashes added later are not doubled. CRLF is replaced
     * before a lone LF or CR, so it becomes one \n rather than two.
     */
    fun escapeText(text: String): String = text
        .replace("\\", "\\\\")
        .replace(";", "\\;")
        .replace(",", "\\,")
        .replace("\r\n", "\\n")
        .replace("\n", "\\n")
        .replace("\r", "\\n")

    private fun StringBuilder.appendFoldedLine(line: String) {
        append(foldLine(line)).append(CRLF)
    }

    /**
     * A leading space marks a continuation line. Limits count UTF-8 octets, and a character is
     * never split. A 160-octet ASCII line gives 75, " "+74 and " "+11.
     */
    private fun foldLine(line: String): String {
        if (line.toByteArray(Charsets.UTF_8).size <= 75) return line
        val parts = mutableListOf<String>()
        var index = 0
        while (index < line.length) {
            // Continuation lines get 74 octets because the leading space brings them to 75.
            val limit = if (index == 0) 75 else 74
            var end = index
            var octets = 0
            while (end < line.length) {
                val cp = line.codePointAt(end)
                // This is the UTF-8 length of the code point. A surrogate pair is read as one
                // 4-octet code point and advances two chars.
                val size = when {
                    cp < 0x80 -> 1
                    cp < 0x800 -> 2
                    cp < 0x10000 -> 3
                    else -> 4
                }
                // A character that would overflow starts the next line whole.
                if (octets + size > limit) break
                octets += size
                end += Character.charCount(cp)
            }
            val chunk = line.substring(index, end)
            parts += if (index == 0) chunk else " $chunk"
            index = end
        }
        return parts.joinToString("\r\n")
    }

    private fun StringBuilder.appendLine(value: String) {
        append(value).append(CRLF)
    }
}
