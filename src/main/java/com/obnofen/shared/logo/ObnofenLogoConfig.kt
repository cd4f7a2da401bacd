/*
 * Holds the logo server's base URL setting and builds the manifest, file and resolve endpoint URLs
 * under /api/v1/logos from a base URL passed by the caller. effectiveBaseUrl picks that base,
 * preferring the trimmed apiBaseUrl and falling back to the trimmed panel URL.
 */
package com.obnofen.shared.logo

/** Configuration du serveur de logos Obnofen. */
object ObnofenLogoConfig {
    var apiBaseUrl: String = ""

    fun effectiveBaseUrl(panelUrl: String = ""): String {
        val configured = apiBaseUrl.trim().trimEnd(*charArrayOf())
        return configured.ifEmpty { panelUrl.trim().trimEnd(*charArrayOf()) }.ifEmpty { "" }
    }

    fun manifestUrl(baseUrl: String): String = "$baseUrl/api/v1/logos/manifest.json"

    fun fileUrl(baseUrl: String, filename: String): String =
        "$baseUrl/api/v1/logos/file/$filename"

    /**
     * Returns null when the base is blank or when both identifiers are blank, so no resolve URL is
     * built without a query.
     */
    fun resolveUrl(baseUrl: String, epgId: String?, name: String?): String? {
        if (baseUrl.isBlank()) return null
        val params = buildList {
            if (!epgId.isNullOrBlank()) add("" + epgId.encodeQuery())
            if (!name.isNullOrBlank()) add("name=${name.encodeQuery()}")
        }
        if (params.isEmpty()) return null
        return "$baseUrl/api/v1/logos/resolve?${params.joinToString("&")}"
    }

    /**
     * Works on UTF-8 bytes one at a time: non-ASCII bytes become uppercase %XX, so "é" yields
     * %C3%A9.
     */
    private fun String.encodeQuery(): String =
        encodeToByteArray().joinToString("") { byte ->
            val c = byte.toInt().toChar()
            when {
                // Only ASCII bytes may be kept as-is; multi-byte UTF-8 sequences are percent-encoded.
                byte >= 0 && (c.isLetterOrDigit() || c in "") -> c.toString()
                c == ' ' -> "+"
                else -> "%" + byte.toUByte().toString(16).uppercase().padStart(2, '0')
            }
        }
}
