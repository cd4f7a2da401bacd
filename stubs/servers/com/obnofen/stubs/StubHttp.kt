// Shared helpers of the test stand-ins in stubs/servers: a JDK HttpServer on 127.0.0.1 with a free port,
// query parsing, and the XMLTV and programme shapes the stand-ins serve.
package com.obnofen.stubs

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** An answer; [bytes] is what is sent ([body] as UTF-8 unless a binary file is given). */
class Reply(val code: Int, val body: String, val type: String = "application/json", val bytes: ByteArray = body.toByteArray())

class Call(val path: String, val query: Map<String, String>, val headers: Headers)

/** One stand-in server; [handle] answers every request from what the server holds. */
abstract class StubServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** The path (and query) of every request received, oldest first. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    init {
        server.createContext("/") { exchange ->
            val uri = exchange.requestURI
            requests += uri.toString()
            val reply = runCatching { handle(Call(uri.path, parseQuery(uri.rawQuery), exchange.requestHeaders)) }
                .getOrElse { Reply(500, it.toString(), "text/plain") }
            val bytes = reply.bytes
            exchange.responseHeaders.add("Content-Type", reply.type)
            exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    override fun close() = server.stop(0)

    protected abstract fun handle(call: Call): Reply
}

fun parseQuery(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

val notFound = Reply(404, "not found", "text/plain")

fun ok(body: String, type: String = "application/json") = Reply(200, body, type)

/** A short HLS media playlist: what a player gets for any playable stand-in stream. */
fun hls(name: String) = ok("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,$name\nsegment0.ts\n#EXT-X-ENDLIST\n", "application/vnd.apple.mpegurl")

/**
 * A WAV file of [seconds] of A-law audio at 8 kHz: a progressive file the player reads to its duration. Its track
 * has no decoder under Robolectric, so the player runs it on its own clock.
 */
fun wav(seconds: Int): Reply {
    val data = seconds * 8000
    val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(6).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
        .put("data".toByteArray()).putInt(data).array()
    return Reply(200, "", "audio/wav", header + ByteArray(data) { 0xD5.toByte() })
}

fun jsonString(value: String) = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

/** One programme of a channel's guide; channelId is the XMLTV id. */
data class Programme(val channelId: String, val title: String, val startMs: Long, val stopMs: Long, val description: String = "")

fun xmltv(programmes: List<Programme>): String {
    val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    return buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n")
        programmes.map { it.channelId }.distinct().forEach { append("<channel id=\"$it\"><display-name>$it</display-name></channel>\n") }
        programmes.forEach {
            append("<programme start=\"${format.format(Date(it.startMs))}\" stop=\"${format.format(Date(it.stopMs))}\" channel=\"${it.channelId}\">")
            append("<title>${it.title}</title><desc>${it.description}</desc></programme>\n")
        }
        append("</tv>\n")
    }
}
