/*
 * Converts the stored desktop profile list and active profile id to and from JSON, and falls back
 * to a single default profile when the input is missing or unreadable.
 */
package com.obnofen.shared.profile

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class DesktopProfileStorePayload(
    val profiles: List<DesktopProfile> = emptyList(),
    val activeProfileId: String = "default",
) {
    companion object {
        /**
         * Extra fields in stored JSON are skipped instead of failing the decode, and default
         * values are written so encoded output contains every field.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }

        fun decode(raw: String?): DesktopProfileStorePayload {
            if (raw.isNullOrBlank()) return defaultPayload()
            // Any parse failure, such as malformed JSON or a type mismatch, returns the default
            // payload instead of throwing.
            return runCatching {
                json.decodeFromString(serializer(), raw)
            }.getOrElse { defaultPayload() }
        }

        fun encode(payload: DesktopProfileStorePayload): String = json.encodeToString(serializer(), payload)

        /**
         * Each call stamps the profile with the current time, so two default payloads are usually
         * not equal.
         */
        fun defaultPayload() = DesktopProfileStorePayload(
            profiles = listOf(
                DesktopProfile(
                    id = "default",
                    name = "Domy\u015blny",
                    colorArgb = -11890471,
                    createdAtEpochMs = System.currentTimeMillis(),
                ),
            ),
            activeProfileId = "default",
        )
    }
}
