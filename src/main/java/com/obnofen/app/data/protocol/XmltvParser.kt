/*
 * Reads XMLTV text in a single forward pass with a pull parser. Programme elements become
 * EpgProgram records, and channel elements become display-name alias keys. parse keeps the fields
 * of one programme in local variables. It resets them at each programme start tag and adds the
 * record at the matching end tag, after shouldSkipProgramme has filtered by channel and time
 * window. currentProgram and nextProgram then query the parsed list for one channel at a given
 * moment. Every timestamp goes through parseTime and the one shared formatter.
 */
package com.obnofen.app.data.protocol

import com.obnofen.app.data.model.EpgProgram
import com.obnofen.shared.epg.EpgChannelMatchContext
import com.obnofen.shared.epg.epgIdsMatch
import com.obnofen.shared.epg.epgNameAliasKey
import com.obnofen.shared.epg.resolveEpgChannelMatch
import com.obnofen.shared.epg.shouldIncludeXmltvProgramme
import java.io.IOException
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object XmltvParser {
    /**
     * Every call shares this instance, so parseTime locks on it while parsing, because
     * SimpleDateFormat keeps mutable state during a parse.
     */
    private val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    fun parse(
        xml: String,
        channelIds: Set<String>? = null,
        channelMatch: EpgChannelMatchContext? = null,
        windowStartMs: Long? = null,
        windowStopMs: Long? = null,
    ): List<EpgProgram> {
        val programs = mutableListOf<EpgProgram>()
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(StringReader(xml))

        var xmlChannelId = ""
        var title = ""
        var desc = ""
        var category = ""
        var iconUrl: String? = null
        var start = 0L
        var stop = 0L
        // This is decided once per programme. While it is true, the child elements are not read
        // and the end tag adds nothing.
        var skipProgram = false

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> when (parser.name) {
                    "programme" -> {
                        xmlChannelId = parser.getAttributeValue(null, "channel") ?: ""
                        // A missing or unparsable start or stop becomes 0, and the window check
                        // then treats that value as the epoch.
                        start = parseTime(parser.getAttributeValue(null, "start"))
                        stop = parseTime(parser.getAttributeValue(null, "stop"))
                        title = ""
                        desc = ""
                        category = ""
                        iconUrl = null
                        // The decision is made at the start tag, so the child text of a filtered
                        // programme is never consumed.
                        skipProgram = shouldSkipProgramme(
                            xmlChannelId,
                            start,
                            stop,
                            channelIds,
                            channelMatch,
                            windowStartMs,
                            windowStopMs,
                        )
                    }
                    "title" -> if (!skipProgram && parser.depth > 0) {
                        title = parser.nextText()
                    }
                    "desc" -> if (!skipProgram && parser.depth > 0) {
                        desc = parser.nextText()
                    }
                    "category" -> if (!skipProgram && parser.depth > 0) {
                        category = parser.nextText()
                    }
                    "icon" -> if (!skipProgram && parser.depth > 0) {
                        // A missing or blank src leaves iconUrl null instead of an empty string.
                        iconUrl = parser.getAttributeValue(null, "src")?.trim()?.takeIf { it.isNotEmpty() }
                    }
                }
                XmlPullParser.END_TAG -> if (
                    parser.name == "programme" &&
                    !skipProgram &&
                    xmlChannelId.isNotBlank()
                ) {
                    // With a match context, the XML channel id is mapped to the app's channel id.
                    // Without one, the XML id is stored unchanged.
                    val channelId = channelMatch?.let { ctx ->
                        resolveEpgChannelMatch(
                            xmlChannelId,
                            ctx.channels,
                            ctx.displayNameKeysByXmlId,
                        )
                    } ?: xmlChannelId
                    // A blank title is stored as "?", while description and category may stay
                    // empty strings.
                    programs += EpgProgram(
                        channelId = channelId,
                        title = title.ifBlank { "?" },
                        startMs = start,
                        stopMs = stop,
                        description = desc,
                        category = category,
                        iconUrl = iconUrl,
                    )
                }
            }
            eventType = parser.next()
        }

        return programs
    }

    /**
     * The checks run in order: blank id, then the channel filter, then overlap with the half-open
     * window [windowStartMs, windowStopMs), where a null bound disables that side. With a window
     * of 1000..2000, a programme with stop 1000 is skipped, one starting at 1999 is kept, and one
     * starting at 2000 is skipped.
     */
    private fun shouldSkipProgramme(
        channelId: String,
        startMs: Long,
        stopMs: Long,
        channelIds: Set<String>?,
        channelMatch: EpgChannelMatchContext?,
        windowStartMs: Long?,
        windowStopMs: Long?,
    ): Boolean {
        if (channelId.isBlank()) {
            return true
        }
        if (!shouldIncludeXmltvProgramme(channelId, channelIds, channelMatch)) {
            return true
        }
        windowStartMs?.let { start ->
            if (stopMs <= start) {
                return true
            }
        }
        windowStopMs?.let { stop ->
            if (startMs >= stop) {
                return true
            }
        }
        return false
    }

    /**
     * Maps each channel id, and also its lowercase form, to the alias keys of its display names.
     * Names for which epgNameAliasKey returns null are dropped. When the id is already lowercase,
     * both entries point to the same set.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseChannelDisplayNameKeys(xml: String): Map<String, Set<String>> {
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(StringReader(xml))
        val result = mutableMapOf<String, MutableSet<String>>()
        var channelId = ""
        var inChannel = false
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> when (parser.name) {
                    "channel" -> {
                        inChannel = true
                        channelId = parser.getAttributeValue(null, "id")?.trim().orEmpty()
                    }
                    "display-name" -> if (inChannel && channelId.isNotBlank()) {
                        epgNameAliasKey(parser.nextText())?.let { alias ->
                            result.getOrPut(channelId) { mutableSetOf() }.add(alias)
                            result.getOrPut(channelId.lowercase()) { mutableSetOf() } += alias
                        }
                    }
                }
                // Clearing the id here keeps later display-name elements outside a channel from
                // being attributed to it.
                XmlPullParser.END_TAG -> if (parser.name == "channel") {
                    inChannel = false
                    channelId = ""
                }
            }
            eventType = parser.next()
        }
        return result
    }

    /**
     * A programme is current when startMs <= nowMs < stopMs. If several overlap, the latest start
     * wins: with starts 100 and 150 both covering 160, the one starting at 150 is returned.
     */
    fun currentProgram(
        programs: List<EpgProgram>,
        channelId: String,
        nowMs: Long = System.currentTimeMillis(),
    ): EpgProgram? = programs
        .filter { epgIdsMatch(it.channelId, channelId) && nowMs < it.stopMs && it.startMs <= nowMs }
        .maxByOrNull { it.startMs }

    fun nextProgram(
        programs: List<EpgProgram>,
        channelId: String,
        nowMs: Long = System.currentTimeMillis(),
    ): EpgProgram? {
        // The search begins at the current programme's stop, or at nowMs if nothing is airing, so
        // a programme starting exactly at that stop counts as next.
        val after = currentProgram(programs, channelId, nowMs)?.stopMs ?: nowMs
        return programs
            .filter { epgIdsMatch(it.channelId, channelId) && it.startMs >= after }
            .minByOrNull { it.startMs }
    }

    private fun parseTime(raw: String?): Long {
        if (raw.isNullOrBlank()) {
            return 0
        }
        // The first 14 characters are read as yyyyMMddHHmmss and the rest as the offset. With no
        // rest, " +0000" is appended so the pattern's Z part is satisfied. Shorter inputs pass
        // through unchanged.
        val normalized = if (raw.length >= 14) {
            val prefix = raw.take(14)
            val rest = raw.drop(14)
            val tz = if (rest.isNullOrBlank()) " +0000" else rest
            prefix + tz
        } else {
            raw
        }
        // Any parse exception or null result yields 0 instead of propagating.
        return runCatching { synchronized(format) { format.parse(normalized) }?.time ?: 0L }.getOrDefault(0L)
    }
}
