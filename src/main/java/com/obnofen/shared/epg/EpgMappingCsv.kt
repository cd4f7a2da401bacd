/*
 * Exports a channel-to-EPG-id mapping as CSV text and reads it back. buildEpgMappingCsvRows pairs
 * each channel with its override, formatEpgMappingCsv writes a playlist comment line, a column
 * line and one escaped line per row, and parseEpgMappingCsv reverses this through parseCsvLine.
 * epgMappingImportMappings then reduces parsed rows to channel id to override pairs.
 * filterUnmappedEpgChannels keeps channels that channelHasLoadedEpgPrograms rejects.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.EpgProgram

fun buildEpgMappingCsvRows(
    channels: List<Channel>,
    overridesByChannelId: Map<String, String>,
): List<EpgMappingCsvRow> =
    channels.map { channel ->
        val rawEpgId = channel.epgId?.takeIf { it.isNotBlank() } ?: channel.id
        EpgMappingCsvRow(
            channelId = channel.id,
            channelName = channel.name,
            rawEpgId = rawEpgId,
            overrideEpgId = overridesByChannelId[channel.id].orEmpty(),
        )
    }

fun formatEpgMappingCsv(
    playlistId: String,
    rows: List<EpgMappingCsvRow>,
): String {
    val header = "# playlistId=$playlistId"
    val columns = "channelId,channelName,rawEpgId,overrideEpgId"
    val body =
        rows.joinToString("\n") { row ->
            listOf(
                row.channelId,
                row.channelName,
                row.rawEpgId,
                row.overrideEpgId,
            ).joinToString(",") { cell -> escapeCsvField(cell) }
        }
    return buildString {
        append(header)
        append('\n')
        append(columns)
        // With no rows the text ends right after the column line, with no trailing newline.
        if (body.isNotEmpty()) {
            append('\n')
            append(body)
        }
    }
}

fun escapeCsvField(value: String): String {
    // Only commas, quotes and line breaks force quoting; inner quotes are doubled, so a"b becomes
    // "a""b".
    val needsQuotes = value.any { it == ',' || it == '"' || it == '\n' || it == '\r' }
    if (!needsQuotes) return value
    return "\"${value.replace("\"", "\"\"")}\""
}

fun parseEpgMappingCsv(text: String): EpgMappingCsvDocument {
    var playlistId: String? = null
    val rows = mutableListOf<EpgMappingCsvRow>()
    var headerSeen = false

    text.lineSequence().forEach { rawLine ->
        val line = rawLine.trim()
        if (line.isEmpty()) return@forEach
        if (line.startsWith("# playlistId=")) {
            // A blank value leaves playlistId null, and a later playlist line replaces an earlier
            // one.
            playlistId = line.removePrefix("# playlistId=").trim().takeIf { it.isNotBlank() }
            return@forEach
        }
        if (line.startsWith("#")) return@forEach
        // The first data line is skipped when it is the column header.
        if (!headerSeen) {
            headerSeen = true
            // The test is a case-insensitive prefix match, so CHANNELID,name also counts as the
            // header.
            if (!line.startsWith("channelId", ignoreCase = true)) {
                rows += parseEpgMappingCsvRow(line)
            }
            return@forEach
        }
        rows += parseEpgMappingCsvRow(line)
    }

    return EpgMappingCsvDocument(playlistId = playlistId, rows = rows)
}

private fun parseEpgMappingCsvRow(line: String): EpgMappingCsvRow {
    val parts = parseCsvLine(line)
    // Missing columns become empty strings; columns after the fourth are ignored.
    return EpgMappingCsvRow(
        channelId = parts.getOrElse(0) { "" },
        channelName = parts.getOrElse(1) { "" },
        rawEpgId = parts.getOrElse(2) { "" },
        overrideEpgId = parts.getOrElse(3) { "" },
    )
}

/**
 * Walks the line once, tracking quote state; commas split fields only outside quotes, so
 * a,"b,""c""" gives a and b,"c".
 */
fun parseCsvLine(line: String): List<String> {
    val fields = mutableListOf<String>()
    val current = StringBuilder()
    var inQuotes = false
    var index = 0
    while (index < line.length) {
        val char = line[index]
        when {
            inQuotes && char == '"' -> {
                // A doubled quote inside a quoted field stands for one quote.
                if (index + 1 < line.length && line[index + 1] == '"') {
                    current.append('"')
                    index++
                } else {
                    inQuotes = false
                }
            }
            !inQuotes && char == ',' -> {
                fields += current.toString()
                current.clear()
            }
            // An opening quote may appear mid-field; the text before it stays in the same field.
            !inQuotes && char == '"' -> inQuotes = true
            else -> current.append(char)
        }
        index++
    }
    // The last field is added after the loop, so an empty line gives one empty field and a
    // trailing comma gives a trailing empty field.
    fields += current.toString()
    return fields
}

fun epgMappingImportMappings(rows: List<EpgMappingCsvRow>): Map<String, String> =
    rows
        .mapNotNull { row ->
            val channelId = row.channelId.trim()
            val override = row.overrideEpgId.trim()
            // Rows with a blank channel id or override are dropped; for duplicate channel ids
            // toMap keeps the later row.
            if (channelId.isEmpty() || override.isEmpty()) return@mapNotNull null
            channelId to override
        }
        .toMap()

/**
 * Keeps the channels, in their given order, for which channelHasLoadedEpgPrograms returns false.
 */
fun filterUnmappedEpgChannels(
    channels: List<Channel>,
    programs: List<EpgProgram>,
): List<Channel> = channels.filterNot { channel -> channelHasLoadedEpgPrograms(channel, programs) }
