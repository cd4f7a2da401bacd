/*
 * Turns M3U playlist text into sorted channel groups plus an optional EPG URL, and builds archive
 * or timeshift URLs for the parsed channels. parse reads the trimmed, non-empty lines once,
 * collecting one entry's settings from #EXTINF attributes and #KODIPROP lines into local
 * variables, then emits a Channel when a non-comment URL line follows a named entry. Relative URLs
 * are resolved against the playlist's base URL. supportsCatchup gates both URL builders, which
 * either fill in the channel's catchup template or append utc/lutc query parameters to the stream
 * URL.
 */
package com.obnofen.app.data.protocol

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.shared.playlist.CategoryNameNormalizer
import com.obnofen.shared.protocol.protocolInvalidM3uHeader
import java.util.Calendar
import java.util.TimeZone

/**
 * Holds no mutable state; the only shared member is the compiled attribute regex, so every
 * function can be called from any thread.
 */
object M3uParser {

    /**
     * Matches key="value" pairs whose key starts with a word character and may contain hyphens,
     * and whose value has no quotes; for tvg-id="abc", group 1 is tvg-id and group 2 is abc.
     */
    private val attrPattern = Regex("""(\w[\w-]*)="([^"]*)"""")

    fun parse(text: String, baseUrl: String? = null): M3uParseResult {
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        // The header need not be the first line: the first line starting with #EXTM3U in any case
        // is used, and only when none exists is protocolInvalidM3uHeader called.
        val headerLine = lines.firstOrNull { it.startsWith("#EXTM3U", ignoreCase = true) }
            ?: protocolInvalidM3uHeader()
        val headerEpgUrl = parseHeaderEpgUrl(headerLine, baseUrl)

        val channels = mutableListOf<Channel>()
        // A non-null name marks an #EXTINF entry still waiting for its URL line; URL lines seen
        // while it is null are skipped.
        var currentName: String? = null
        var currentGroup: String = "Inne"
        var currentLogo: String? = null
        var currentEpgChannelId: String? = null
        var currentCatchupSource: String? = null
        var currentCatchupDays: Int? = null
        var currentCatchupMode: String? = null
        var currentPltvEnable = false
        var currentPltvDuration: Int? = null
        var currentPltvOffset: Int? = null
        var currentDrmLicenseUrl: String? = null
        var currentDrmScheme: String? = null

        for (line in lines) {
            when {
                line.startsWith("#KODIPROP:", ignoreCase = true) -> {
                    val prop = line.substringAfter("#KODIPROP:", "").trim()
                    when {
                        prop.startsWith("inputstream.adaptive.license_type=", ignoreCase = true) -> {
                            currentDrmScheme = prop.substringAfter("=").trim()
                        }
                        prop.startsWith("inputstream.adaptive.license_key=", ignoreCase = true) -> {
                            // The license key is treated as a URL, so a relative value is resolved
                            // against baseUrl like stream URLs.
                            currentDrmLicenseUrl = resolveUrl(prop.substringAfter("=").trim(), baseUrl)
                        }
                    }
                }
                line.startsWith("#EXTINF:", ignoreCase = true) -> {
                    // The name is the text after the last comma, so a comma in the title splits
                    // it: "#EXTINF:-1,News, Live" yields "Live".
                    currentName = line.substringAfterLast(",").trim().ifEmpty { "Unknown" }
                    // Each #EXTINF resets every per-entry field so attributes from the previous
                    // channel cannot carry over.
                    currentGroup = "Inne"
                    currentLogo = null
                    currentEpgChannelId = null
                    currentCatchupSource = null
                    currentCatchupDays = null
                    currentCatchupMode = null
                    currentPltvEnable = false
                    currentPltvDuration = null
                    currentPltvOffset = null
                    currentDrmLicenseUrl = null
                    currentDrmScheme = null
                    // Keys are compared in lower case, and a repeated key overwrites the earlier
                    // value because matches are applied in line order.
                    attrPattern.findAll(line).forEach { match ->
                        when (match.groupValues[1].lowercase()) {
                            "group-title" -> currentGroup = CategoryNameNormalizer.normalize(match.groupValues[2])
                            "tvg-logo" -> currentLogo = match.groupValues[2]
                            "tvg-id" -> currentEpgChannelId = match.groupValues[2]
                            "catchup-source" -> {
                                currentCatchupSource = resolveUrl(match.groupValues[2], baseUrl)
                            }
                            "catchup-days" -> currentCatchupDays = match.groupValues[2].toIntOrNull()
                            "tvg-rec", "timeshift" -> {
                                // tvg-rec and timeshift only fill the day count when nothing set
                                // it earlier on the line, while a later catchup-days still
                                // overwrites it.
                                if (currentCatchupDays == null) {
                                    currentCatchupDays = match.groupValues[2].toIntOrNull()
                                }
                            }
                            "catchup" -> {
                                // The catchup attribute is overloaded: a known mode word sets the
                                // mode, an http(s) value or one containing a brace becomes the
                                // template, and anything else is read as a day count, e.g.
                                // catchup="7" gives 7 days if unset.
                                val value = match.groupValues[2].trim()
                                when (value.lowercase()) {
                                    "append", "shift", "default" -> currentCatchupMode = value.lowercase()
                                    else -> {
                                        if (value.startsWith("http://") ||
                                            value.startsWith("https://") ||
                                            value.contains("{")
                                        ) {
                                            currentCatchupSource = resolveUrl(value, baseUrl)
                                        } else {
                                            if (currentCatchupDays == null) {
                                                currentCatchupDays = value.toIntOrNull()
                                            }
                                        }
                                    }
                                }
                            }
                            "pltv-enable" -> currentPltvEnable = parseBooleanAttr(match.groupValues[2])
                            "pltv-duration" -> currentPltvDuration = match.groupValues[2].toIntOrNull()
                            "pltv-offset" -> currentPltvOffset = match.groupValues[2].toIntOrNull()
                        }
                    }
                }
                !line.startsWith("#") && currentName != null -> {
                    // The resolved URL is also the channel id, so two entries with the same URL
                    // get the same id.
                    val url = resolveUrl(line, baseUrl)
                    val isAdult = currentGroup?.contains("adult", ignoreCase = true) == true
                    // An explicit source wins; otherwise only append mode gets a synthesized
                    // template.
                    val resolvedCatchup = resolveCatchupSource(url, currentCatchupSource, currentCatchupMode)
                    val resolvedDays = resolveCatchupDays(currentCatchupDays, currentPltvDuration)
                    channels.add(
                        Channel(
                            id = url,
                            name = currentName!!,
                            group = currentGroup ?: "Inne",
                            streamUrl = url,
                            logoUrl = currentLogo,
                            epgId = currentEpgChannelId,
                            isAdult = isAdult,
                            catchupSource = resolvedCatchup,
                            catchupDays = resolvedDays,
                            catchupMode = currentCatchupMode,
                            pltvEnable = currentPltvEnable,
                            pltvDuration = currentPltvDuration,
                            pltvOffset = currentPltvOffset,
                            drmLicenseUrl = currentDrmLicenseUrl,
                            drmScheme = currentDrmScheme,
                        ),
                    )
                    // Only the name and DRM fields are cleared here; the other fields keep their
                    // values until the next #EXTINF resets them.
                    currentName = null
                    currentDrmLicenseUrl = null
                    currentDrmScheme = null
                }
            }
        }

        // Channels keep playlist order inside a group, and groups are sorted by plain
        // case-sensitive string order.
        val groups = channels.groupBy { it.group }
            .map { (name, chs) -> ChannelGroup(name = name, channels = chs) }
            .sortedBy { it.name }

        return M3uParseResult(groups = groups, epgUrl = headerEpgUrl)
    }

    /** Whether a channel exposes archive/catchup or timeshift/pause capabilities. */
    fun supportsCatchup(channel: Channel): Boolean {
        // Checked in order: a non-blank source, a positive day count, PLTV enabled, then the mode,
        // where shift also needs a PLTV duration or offset.
        if (!channel.catchupSource.isNullOrBlank()) return true
        if (channel.catchupDays != null && channel.catchupDays > 0) return true
        if (channel.pltvEnable) return true
        return when (channel.catchupMode?.lowercase()) {
            "append" -> true
            "shift" -> channel.pltvDuration != null || channel.pltvOffset != null
            else -> false
        }
    }

    /**
     * Build a catchup URL starting [offsetSeconds] (at least one second) before
     * [pauseTimestampMs] and ending at [nowMs].
     */
    fun buildTimeshiftUrl(
        channel: Channel,
        offsetSeconds: Int,
        pauseTimestampMs: Long,
        nowMs: Long = System.currentTimeMillis(),
    ): String? {
        if (!supportsCatchup(channel)) return null
        // The offset is clamped to at least one second; pausing at 1_000_000 ms with offset 30
        // gives start 970_000 ms, and both stop and now are nowMs.
        val startMs = pauseTimestampMs - offsetSeconds.coerceAtLeast(1) * 1000L
        return buildCatchupUrl(channel, startMs, nowMs, nowMs)
    }

    /**
     * Build a timeshift/archive URL for playing a past program.
     *
     * Returns null when the channel has no catchup support or [startMs] lies before its catchup window.
     * 1. If catchupSource is set, substitute time tokens (also accepted in `${...}` form):
     *    {start} {end} {stop} {duration} {duration_min} {utc} {lutc} {offset}
     *    {Y} {m} {d} {H} {M} {S} {channel} {catchup-source}
     * 2. Otherwise append utc/lutc params to the stream URL
     */
    fun buildCatchupUrl(
        channel: Channel,
        startMs: Long,
        stopMs: Long,
        nowMs: Long = System.currentTimeMillis(),
    ): String? {
        if (!supportsCatchup(channel)) return null

        val catchupDays = channel.catchupDays
        if (catchupDays != null) {
            // For 3 days the window is 259_200_000 ms and any earlier start returns null; with 0
            // days every start before nowMs is rejected.
            val windowMs = catchupDays.toLong() * 24 * 60 * 60 * 1000
            if (startMs < nowMs - windowMs) return null
        }

        // A blank template falls through to the generic utc/lutc parameters.
        val template = channel.catchupSource?.trim().orEmpty()
        if (template.isNotEmpty()) {
            return expandCatchupTemplate(template, channel.streamUrl, startMs, stopMs, nowMs)
        }
        return appendGenericCatchupParams(channel.streamUrl, startMs, stopMs)
    }

    private fun resolveCatchupSource(
        streamUrl: String,
        explicitSource: String?,
        catchupMode: String?,
    ): String? {
        if (!explicitSource.isNullOrBlank()) return explicitSource
        return when (catchupMode?.lowercase()) {
            "append" -> buildAppendCatchupSource(streamUrl)
            else -> null
        }
    }

    private fun buildAppendCatchupSource(streamUrl: String): String {
        // The {utc} and {lutc} placeholders stay literal here and are filled later by
        // expandCatchupTemplate.
        val separator = if ('?' in streamUrl) "&" else "?"
        return "$streamUrl${separator}utc={utc}&lutc={lutc}"
    }

    private fun resolveCatchupDays(catchupDays: Int?, pltvDuration: Int?): Int? {
        if (catchupDays != null) return catchupDays
        // Below a day the value is returned as-is, clamped to at least 1: 3600 stays 3600, while 0
        // and negatives become 1; 172800 gives 2.
        return pltvDuration?.let { duration ->
            // Durations of at least a day (86400) are taken as seconds and converted to days.
            (duration / 86400).coerceAtLeast(1).takeIf { duration >= 86400 }
                ?: duration.coerceAtLeast(1)
        }
    }

    /**
     * Any unrecognized value, including an empty one, counts as false.
     */
    private fun parseBooleanAttr(value: String): Boolean =
        when (value.trim().lowercase()) {
            "1", "true", "yes", "on" -> true
            else -> false
        }

    private fun expandCatchupTemplate(
        template: String,
        streamUrl: String,
        startMs: Long,
        stopMs: Long,
        nowMs: Long,
    ): String {
        // Integer division drops sub-second parts, and the durations below are clamped so start 0
        // and stop 90_000 ms give duration 90 and duration_min 1.
        val startSec = startMs / 1000
        val stopSec = stopMs / 1000
        val durationSec = ((stopMs - startMs) / 1000).coerceAtLeast(1)
        val durationMin = ((stopMs - startMs) / 60000).coerceAtLeast(1)
        // The offset is how far the start lies behind now, never negative for future starts.
        val offsetSec = ((nowMs - startMs) / 1000).coerceAtLeast(0)
        // Date fields are taken from the start time in UTC; Calendar months are zero-based, hence
        // the +1 below.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            timeInMillis = startMs
        }

        // The channel token is the text after the last slash of the stream URL, query string
        // included; catchup-source inserts the whole stream URL.
        val replacements = mapOf(
            "start" to startSec.toString(),
            "utc" to startSec.toString(),
            "end" to stopSec.toString(),
            "stop" to stopSec.toString(),
            "lutc" to stopSec.toString(),
            "duration" to durationSec.toString(),
            "duration_min" to durationMin.toString(),
            "offset" to offsetSec.toString(),
            "Y" to calendar.get(Calendar.YEAR).toString().padStart(4, '0'),
            "m" to (calendar.get(Calendar.MONTH) + 1).toString().padStart(2, '0'),
            "d" to calendar.get(Calendar.DAY_OF_MONTH).toString().padStart(2, '0'),
            "H" to calendar.get(Calendar.HOUR_OF_DAY).toString().padStart(2, '0'),
            "M" to calendar.get(Calendar.MINUTE).toString().padStart(2, '0'),
            "S" to calendar.get(Calendar.SECOND).toString().padStart(2, '0'),
            "channel" to streamUrl.substringAfterLast('/'),
            "catchup-source" to streamUrl,
        )

        var result = template
        // ${key} is replaced before {key}; in the other order "${start}" would leave a stray
        // dollar sign, as in "$1700000000".
        for ((key, value) in replacements) {
            result = result.replace("\${$key}", value)
            result = result.replace("{$key}", value)
        }
        return result
    }

    private fun appendGenericCatchupParams(streamUrl: String, startMs: Long, stopMs: Long): String {
        // Times are truncated to whole seconds, and the separator depends on whether the URL
        // already has a query string.
        val startSec = startMs / 1000
        val stopSec = stopMs / 1000
        val separator = if ('?' in streamUrl) "&" else "?"
        return "$streamUrl${separator}utc=$startSec&lutc=$stopSec"
    }

    private fun parseHeaderEpgUrl(header: String, baseUrl: String?): String? {
        // The first non-empty url-tvg or x-tvg-url value wins; the return inside forEach leaves
        // the whole function because forEach is inline.
        attrPattern.findAll(header).forEach { match ->
            when (match.groupValues[1].lowercase()) {
                "url-tvg", "x-tvg-url" -> {
                    val url = match.groupValues[2].trim()
                    if (url.isNotEmpty()) return resolveUrl(url, baseUrl)
                }
            }
        }
        return null
    }

    private fun resolveUrl(url: String, baseUrl: String?): String {
        // URLs with these schemes are kept unchanged, as is everything when no base URL is given.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("udp://") || url.startsWith("rtp://")) return url
        if (baseUrl == null) return url
        val base = baseUrl.substringBeforeLast('/') + "/"
        return base + url.removePrefix("/")
    }
}
