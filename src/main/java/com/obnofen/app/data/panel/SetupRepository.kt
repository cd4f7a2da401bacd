/*
 * Runs a code-based device pairing flow against a setup server using blocking OkHttp calls on the
 * shared HttpClientFactory client. createSession gets a pairing code, poll checks that code, and
 * submitPlaylist posts a playlist under it. A polled PairingPlaylistDto becomes a local Playlist
 * through dtoToPlaylist. Every JSON call goes through executeJson, and every non-2xx reply becomes
 * a SetupException through throwSetupFailure.
 */
package com.obnofen.app.data.panel

import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.network.HttpClientFactory
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The default Json ignores unknown keys, so extra fields from the server do not break decoding of
 * the response classes.
 */
class SetupRepository(
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    // When expires_in is absent from the response, it decodes as 600.
    @Serializable
    data class CreateSessionResponse(
        val code: String,
        val expires_in: Int = 600,
        val short_url: String? = null,
        val setup_url: String? = null,
    )

    @Serializable
    data class PollResponse(
        val status: String,
        val playlist: PairingPlaylistDto? = null,
    )

    // Only name is required; every other field has a default, so a sparse playlist still decodes.
    // The type string is mapped later by parseType.
    @Serializable
    data class PairingPlaylistDto(
        @SerialName("id") val id: Int = 0,
        val name: String,
        val type: String = PlaylistType.M3U_URL.name,
        val url: String = "",
        val server: String = "",
        val username: String = "",
        val password: String = "",
        val macAddress: String = "",
        @SerialName("") val epgUrl: String = "",
    )

    @Serializable
    private data class SubmitPayload(
        val code: String,
        val name: String,
        val type: String,
        val user_id: String = "",
        val url: String = "",
        val server: String = "",
        val username: String = "",
        val password: String = "",
        val macAddress: String = "",
        @SerialName("") val epgUrl: String = "",
    )

    // Posts an empty JSON body. A non-2xx reply throws SetupException instead of returning.
    fun createSession(baseUrl: String): CreateSessionResponse {
        val request = Request.Builder()
            .url("${baseUrl.trimEnd(*charArrayOf())}/setup/pair")
            .post("".toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return executeJson(request)
    }

    // Returns null for a blank token, for any failure (network, HTTP status or parse, including
    // SetupException, all caught by runCatching) and for a user_id that is empty after trimming.
    fun resolveUserId(baseUrl: String, token: String): String? {
        if (token.isBlank()) return null
        val request = Request.Builder()
            .url("${baseUrl.trimEnd(*charArrayOf())}" + "")
            .header("Authorization", "Bearer ${token.trim()}")
            .get()
            .build()
        return runCatching { executeJson<MeResponse>(request).user_id.trim() }
            .getOrNull()
            ?.takeIf { it.isNotEmpty() }
    }

    // The code is trimmed but not uppercased here, unlike in submitPlaylist.
    fun poll(baseUrl: String, code: String): PollResponse {
        val request = Request.Builder()
            .url("${baseUrl.trimEnd(*charArrayOf())}/setup/poll?code=${code.trim()}")
            .get()
            .build()
        return executeJson(request)
    }

    // Trims every text field except password, and uppercases the code with Locale.ROOT, so " ab12
    // " is sent as "AB12". A successful response body is ignored.
    fun submitPlaylist(
        baseUrl: String,
        code: String,
        name: String,
        type: PlaylistType,
        userId: String = "",
        url: String = "",
        server: String = "",
        username: String = "",
        password: String = "",
        macAddress: String = "",
        epgUrl: String = "",
    ) {
        val payload = SubmitPayload(
            code = code.trim().uppercase(java.util.Locale.ROOT),
            name = name.trim(),
            type = type.name,
            user_id = userId.trim(),
            url = url.trim(),
            server = server.trim(),
            username = username.trim(),
            password = password,
            macAddress = macAddress.trim(),
            epgUrl = epgUrl.trim(),
        )
        val request = Request.Builder()
            .url("${baseUrl.trimEnd(*charArrayOf())}/setup/pair")
            .post(json.encodeToString(SubmitPayload.serializer(), payload).toRequestBody(JSON_MEDIA_TYPE))
            .build()
        HttpClientFactory.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // The body is read only on failure, and only to build the error.
                val body = response.body?.string().orEmpty()
                throwSetupFailure(body, response.code)
            }
        }
    }

    // Each call makes a new random UUID and ignores dto.id, so converting the same DTO twice gives
    // two different ids.
    fun dtoToPlaylist(dto: PairingPlaylistDto): Playlist =
        Playlist(
            id = java.util.UUID.randomUUID().toString(),
            name = dto.name,
            type = parseType(dto.type),
            url = dto.url,
            server = dto.server,
            username = dto.username,
            password = dto.password,
            macAddress = dto.macAddress,
            epgUrl = dto.epgUrl,
        )

    // The body is read before the status check so error text is available. Reified T gives
    // decodeFromString its serializer. An empty body on success makes decoding throw.
    private inline fun <reified T> executeJson(request: Request): T =
        HttpClientFactory.client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throwSetupFailure(body, response.code)
            }
            json.decodeFromString<T>(body)
        }

    // The Nothing return type tells the compiler that callers never continue past this call.
    private fun throwSetupFailure(body: String, code: Int): Nothing {
        val message = parseErrorBody(body)
        when {
            message != null -> throw SetupException.Server(message)
            else -> throw SetupException.Http(code)
        }
    }

    // For example, {"error":"expired"} gives "expired". Because runCatching is inline, the inner
    // return leaves this function. When parsing fails or there is no error key, the trimmed raw
    // body is used, so Http(code) is thrown only for a blank body.
    private fun parseErrorBody(body: String): String? {
        if (body.isBlank()) return null
        runCatching {
            val map = json.decodeFromString<Map<String, String>>(body)
            map["error"]?.takeIf { it.isNotBlank() }?.let { return it }
        }
        return body.trim().takeIf { it.isNotEmpty() }
    }

    // Matching ignores case, so "xtream_codes" becomes XTREAM. Any other value becomes M3U_URL.
    private fun parseType(raw: String): PlaylistType {
        return when (raw.uppercase(java.util.Locale.ROOT)) {
            "XTREAM", "XTREAM_CODES" -> PlaylistType.XTREAM
            "STALKER" -> PlaylistType.STALKER
            else -> PlaylistType.M3U_URL
        }
    }

    @Serializable
    data class MeResponse(
        val user_id: String,
    )

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
