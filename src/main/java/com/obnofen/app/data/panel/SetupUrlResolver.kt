/*
 * Turns a panel address into an origin for setup links, builds a setup page URL that carries an
 * uppercased code and an optional user id, and parses scanned QR text back into a code and user
 * id. resolveBaseUrl supplies the base that buildSetupPageUrl expects. parseSetupQrContent goes
 * the other way, trying a bare code first, then a short-link path, then a query string. When the
 * panel address is blank, the base falls back to this device's first IPv4 address that is neither
 * loopback nor link-local, on a fixed port.
 */
package com.obnofen.app.data.panel

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.URI
import java.util.Collections

/**
 * Builds ObnoFen setup URLs using the same origin as the panel (API) base URL.
 */
object SetupUrlResolver {

    fun resolveBaseUrl(panelUrl: String): String {
        val trimmed = panelUrl.trim()
        if (trimmed.isNotEmpty()) {
            return stripToOrigin(trimmed)
        }
        return "http://${localIpAddress().orEmpty()}:$DEFAULT_PORT"
    }

    fun buildSetupPageUrl(
        baseUrl: String,
        code: String,
        userId: String = ""
    ): String {
        val params = mutableListOf<String>()
        params.add("code=${code.trim().uppercase()}")
        val uid = userId.trim()
        if (uid.isNotEmpty()) {
            params.add("user=$uid")
        }
        val query = params.joinToString("&")
        return "${baseUrl.trimEnd(*charArrayOf())}/setup.html?$query"
    }

    fun parseSetupQrContent(raw: String): SetupQrPayload? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null

        // A bare alphanumeric code scanned directly
        val alnum = trimmed.uppercase()
        // Text of 6 to 12 letters or digits is taken as a code with no user, so "ab12cd" gives
        // code "AB12CD". This check runs before URI parsing, so such text never reaches the link
        // branches.
        if (alnum.length in 6..12 && alnum.all { it.isLetterOrDigit() }) {
            return SetupQrPayload(code = alnum)
        }

        // Text that cannot be parsed as a URI yields null instead of throwing.
        val uri = runCatching { URI(trimmed) }.getOrNull() ?: return null
        val segments = uri.path?.trim(*charArrayOf())?.split(*charArrayOf())?.filter { it.isNotEmpty() }.orEmpty()
        if (segments.size >= 2 && segments[0].lowercase() in SHORT_LINK_KINDS) {
            val code = segments[1].trim().uppercase()
            // Short-link codes may be 4 to 12 characters long, which is looser than the
            // 6-character minimum for a bare code.
            if (code.length in 4..12 && code.all { it.isLetterOrDigit() }) {
                val query = parseQueryParams(uri)
                val userId = query["user"]?.trim().orEmpty()
                return SetupQrPayload(code = code, userId = userId)
            }
        }

        val query = uri.rawQuery ?: uri.query
        if (query != null) {
            val params = parseQueryParams(uri, query)
            val code = params["code"]?.trim()?.uppercase()
            // A code that is blank after trimming produces no payload, and the method falls
            // through to null.
            if (!code.isNullOrBlank()) {
                val userId = params["user"]?.trim().orEmpty()
                return SetupQrPayload(code = code, userId = userId)
            }
        }
        return null
    }

    private fun parseQueryParams(uri: URI, rawQuery: String? = null): Map<String, String> {
        val query = rawQuery ?: uri.rawQuery ?: uri.query ?: return emptyMap()
        return query.split("&").mapNotNull { part ->
            val idx = part.indexOf('=')
            // Parts with no '=' or with an empty key (idx <= 0) are dropped. An empty value is
            // kept, so "code=" gives "". For duplicate keys, toMap keeps the last value.
            if (idx <= 0) null else {
                part.substring(0, idx) to part.substring(idx + 1)
            }
        }.toMap()
    }

    private fun stripToOrigin(url: String): String {
        // If parsing fails or the URI has no host, the input is returned rather than an origin.
        val uri = runCatching { URI(url) }.getOrNull() ?: return url.trimEnd(*charArrayOf())
        val scheme = uri.scheme ?: "http"
        val host = uri.host ?: return url.trimEnd(*charArrayOf())
        val port = uri.port
        return if (port > 0) "$scheme://$host:$port" else "$scheme://$host"
    }

    /**
     * Any exception during interface enumeration becomes null.
     */
    private fun localIpAddress(): String? = runCatching {
        Collections.list(NetworkInterface.getNetworkInterfaces())
            .flatMap { Collections.list(it.inetAddresses) }
            .filterIsInstance<Inet4Address>()
            .firstOrNull { address ->
                !address.isLoopbackAddress && !address.isLinkLocalAddress
            }?.hostAddress
    }.getOrNull()

    private val SHORT_LINK_KINDS = setOf("", "", "")
    private const val DEFAULT_PORT = 8765

    data class SetupQrPayload(
        val code: String,
        val userId: String = ""
    )
}
