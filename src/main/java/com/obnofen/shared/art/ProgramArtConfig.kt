/*
 * Builds the program-art endpoint URLs from a base URL, which effectiveBaseUrl takes from
 * ObnofenLogoConfig for a given panel URL. resolveUrl returns null when the base is blank or when
 * neither title nor category is given, so callers get no query URL to request.
 */
package com.obnofen.shared.art

import com.obnofen.shared.logo.ObnofenLogoConfig

object ProgramArtConfig {
    fun effectiveBaseUrl(panelUrl: String = ""): String =
        ObnofenLogoConfig.effectiveBaseUrl(panelUrl)

    fun manifestUrl(baseUrl: String): String =
        "$baseUrl/api/v1/program-art/manifest.json"

    fun fileUrl(baseUrl: String, filename: String): String =
        "$baseUrl/api/v1/program-art/file/$filename"

    fun resolveUrl(baseUrl: String, title: String?, category: String? = null): String? {
        if (baseUrl.isBlank()) return null
        val params = buildList {
            if (!title.isNullOrBlank()) add("title=${encodeQuery(title)}")
            if (!category.isNullOrBlank()) add("category=${encodeQuery(category)}")
        }
        if (params.isEmpty()) return null
        return "$baseUrl/api/v1/program-art/resolve?${params.joinToString("&")}"
    }

    // Form-style encoding of the UTF-8 bytes: unreserved ASCII kept, space as '+', the rest as %XX.
    private fun encodeQuery(value: String): String = buildString {
        for (byte in value.encodeToByteArray()) {
            val char = byte.toInt().toChar()
            // The byte >= 0 check keeps non-ASCII UTF-8 bytes out, since a negative byte can map
            // to a char that passes isLetterOrDigit; for example 'ó' becomes %C3%B3.
            if (byte >= 0 && (char.isLetterOrDigit() || char in "-_.~")) {
                append(char)
            } else if (char == ' ') {
                append('+')
            } else {
                append('%')
                // toUByte gives 0 to 255 instead of a sign-extended value, and padStart keeps
                // small bytes at two digits, so a newline becomes %0A.
                append(byte.toUByte().toString(16).uppercase().padStart(2, '0'))
            }
        }
    }
}
