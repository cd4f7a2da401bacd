/*
 * Converts channel ID lists to and from JSON text for the custom group column.
 */
package com.obnofen.app.data.local

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object CustomGroupChannels {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * distinct keeps first occurrences in order, so [a, b, a] encodes as ["a","b"].
     */
    fun encode(ids: List<String>): String =
        json.encodeToString(ids.distinct())

    /**
     * Malformed JSON yields an empty list instead of throwing.
     */
    fun decode(payload: String): List<String> =
        runCatching { json.decodeFromString<List<String>>(payload) }.getOrElse { emptyList() }
}
