package com.obnofen.shared.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/** An Xtream account's connection counts, as player_api.php reports them in `user_info`. */
@Serializable
data class XtreamUserInfo(
    val activeConnections: Int = 0,
    val maxConnections: Int = 0,
) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        /** Null for a null, blank or unreadable stored value. */
        fun decode(raw: String?): XtreamUserInfo? =
            if (raw.isNullOrBlank()) null
            else runCatching { json.decodeFromString(serializer(), raw) }.getOrNull()

        fun encode(info: XtreamUserInfo): String = json.encodeToString(serializer(), info)

        /**
         * Reads `user_info.active_cons` and `user_info.max_connections` of the login answer; the
         * panels send them as numbers or as numeric strings. A missing count reads as 0. Throws on
         * a body that is not a JSON object.
         */
        fun fromAuthPayload(payload: String): XtreamUserInfo {
            val root = json.parseToJsonElement(payload).jsonObject
            val user = root["user_info"] as? JsonObject ?: root
            fun count(key: String): Int = (user[key] as? JsonPrimitive)?.content?.trim()?.toIntOrNull() ?: 0
            return XtreamUserInfo(activeConnections = count("active_cons"), maxConnections = count("max_connections"))
        }
    }
}
