// Stand-in of the Obnofen panel (the app's own backend), for tests: a JDK HttpServer on 127.0.0.1 at a free port
// with the calls PanelRepository, SetupRepository, EpgHubClient and AppUpdateChecker make. It keeps what is pushed
// (playlists with a version, prefs, channel health, diff-sync pairs, profile sync, thumbnails, tune events, setup
// sessions) in memory and answers from it and from the data a test gives it (announcements, EPG programmes, logo
// and programme-art manifests, the app update). Calls the clients send with a Bearer token get 401 without it.
package com.obnofen.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

class PanelStandIn(private val token: String, private val userId: String = "user-1") : AutoCloseable {
    var playlists: List<JsonObject> = emptyList()
    var version = 0
    val docs = mutableMapOf<String, JsonElement>() // prefs, channel-health, playlist-diff-sync, profile-sync
    val thumbnails = mutableMapOf<String, ByteArray>()
    val tuneEvents = mutableListOf<JsonObject>()
    val sessions = mutableMapOf<String, JsonObject?>() // code -> submitted playlist
    var announcements: List<JsonObject> = emptyList()
    var epgPrograms: List<JsonObject> = emptyList()
    var logoManifest: JsonElement? = null
    var programArtManifest: JsonElement? = null
    var appUpdate: JsonObject? = null

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        start()
    }
    val baseUrl = "http://127.0.0.1:${server.address.port}"
    val playlistsUrl = "$baseUrl/api/v1/playlists"

    override fun close() = server.stop(0)

    private fun versioned() = buildJsonObject { put("version", "v$version"); put("playlists", JsonArray(playlists)) }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .map { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        fun param(name: String) = query.firstOrNull { it.first == name }?.second
        val bytes = ex.requestBody.readBytes()
        val body = if (bytes.isEmpty()) null else runCatching { Json.parseToJsonElement(bytes.decodeToString()) }.getOrNull()
        val open = path == "/announcements" || path == "/app/update" || path.startsWith("/setup/") ||
            path.endsWith("/manifest.json")
        if (!open && ex.requestHeaders.getFirst("Authorization") != "Bearer $token") return ex.reply(401, error("unauthorized"))
        val doc = path.removePrefix("/api/v1/")
        when {
            path == "/api/v1/playlists" -> when (ex.requestMethod) {
                "GET" -> {
                    val tag = ex.requestHeaders.getFirst("If-None-Match")
                    when {
                        tag == "v$version" -> { ex.responseHeaders.add("ETag", "\"v$version\""); ex.reply(304, null) }
                        tag != null || param("since") != null -> ex.reply(200, versioned())
                        else -> ex.reply(200, JsonArray(playlists))
                    }
                }
                "PUT" -> { playlists = body!!.jsonArray.map { it.jsonObject }; version++; ex.reply(200, versioned()) }
                "PATCH" -> {
                    val patch = body!!.jsonObject
                    if (patch["baseVersion"]?.jsonPrimitive?.content != "v$version") {
                        return ex.reply(409, JsonObject(versioned() + ("error" to JsonPrimitive("version conflict"))))
                    }
                    val changes = patch["changes"]!!.jsonObject
                    val upsert = changes["upsert"]!!.jsonArray.map { it.jsonObject }
                    val removed = changes["removeIds"]?.jsonArray.orEmpty().toSet()
                    val byId = upsert.associateBy { it["id"] }
                    playlists = playlists.filter { it["id"] !in removed }.map { byId[it["id"]] ?: it } +
                        upsert.filter { new -> playlists.none { it["id"] == new["id"] } }
                    version++
                    ex.reply(200, versioned())
                }
                else -> ex.reply(405, null)
            }
            doc in setOf("prefs", "channel-health", "playlist-diff-sync", "profile-sync") -> when {
                ex.requestMethod == "PUT" -> { docs[doc] = body!!; ex.reply(204, null) }
                doc == "channel-health" && param("channelId") != null -> {
                    val report = docs[doc]?.jsonObject?.get("entries")?.jsonArray.orEmpty().map { it.jsonObject }
                        .filter { it.text("playlistId") == param("playlistId") && it.text("channelId") == param("channelId") }
                        .filter { it.text("status") == "ALIVE" }
                        .maxByOrNull { it["checkedAtMs"]?.jsonPrimitive?.long ?: 0L }
                    ex.reply(200, buildJsonObject { put("recommendation", report ?: JsonNull) })
                }
                else -> docs[doc]?.let { ex.reply(200, it) } ?: ex.reply(404, error("not found"))
            }
            path == "/channel-health/thumbnail" -> { thumbnails["${param("playlistId")}/${param("channelId")}"] = bytes; ex.reply(204, null) }
            path == "/analytics/tune" -> { tuneEvents += body!!.jsonObject; ex.reply(204, null) }
            path == "/announcements" -> ex.reply(200, buildJsonObject { put("announcements", JsonArray(announcements)) })
            path == "/" -> ex.reply(200, buildJsonObject { put("user_id", userId) })
            path == "/setup/pair" && body == null -> {
                val code = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
                sessions[code] = null
                ex.reply(200, buildJsonObject {
                    put("code", code); put("expires_in", 600); put("setup_url", "$baseUrl/setup.html?code=$code")
                })
            }
            path == "/setup/pair" -> {
                val submitted = body!!.jsonObject
                val code = submitted.text("code").orEmpty()
                if (code !in sessions) return ex.reply(404, error("unknown or expired code"))
                sessions[code] = JsonObject(submitted - "code" - "user_id")
                ex.reply(200, buildJsonObject { put("ok", true) })
            }
            path == "/setup/poll" -> {
                val code = param("code").orEmpty()
                if (code !in sessions) return ex.reply(404, error("unknown or expired code"))
                val playlist = sessions[code]
                ex.reply(200, buildJsonObject {
                    put("status", if (playlist == null) "pending" else "completed")
                    playlist?.let { put("playlist", it) }
                })
            }
            path == "/api/v1/epg/guide" -> {
                val keys = query.filter { it.first == "channelKeys" }.map { it.second }.toSet()
                val from = param("fromMs")!!.toLong()
                val to = param("toMs")!!.toLong()
                val programs = epgPrograms.filter {
                    it.text("channelId") in keys && it["stopMs"]!!.jsonPrimitive.long > from && it["startMs"]!!.jsonPrimitive.long < to
                }
                ex.reply(200, buildJsonObject { put("programs", JsonArray(programs)) })
            }
            path == "/api/v1/logos/manifest.json" -> logoManifest?.let { ex.reply(200, it) } ?: ex.reply(404, null)
            path == "/api/v1/program-art/manifest.json" -> programArtManifest?.let { ex.reply(200, it) } ?: ex.reply(404, null)
            path == "/app/update" -> {
                val update = appUpdate?.takeIf { it["versionCode"]!!.jsonPrimitive.int > param("versionCode")!!.toInt() }
                update?.let { ex.reply(200, it) } ?: ex.reply(204, null)
            }
            else -> ex.reply(404, error("not found"))
        }
    }

    private fun JsonObject.text(key: String) = get(key)?.jsonPrimitive?.content

    private fun error(message: String) = buildJsonObject { put("error", message) }

    private fun HttpExchange.reply(status: Int, json: JsonElement?) {
        val out = json?.toString()?.encodeToByteArray()
        if (out != null) responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, if (out == null) -1 else out.size.toLong())
        out?.let { responseBody.write(it) }
    }
}
