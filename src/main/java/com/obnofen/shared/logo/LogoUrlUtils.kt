package com.obnofen.shared.logo

import java.net.URI

/** Tailles en largeur pour les miniatures Wikimedia (SVG → PNG). */
val WikimediaThumbWidths = listOf(120, 220, 330, 512)

/** Retourne les URLs candidates (PNG ajoutés après le SVG d'origine). */
fun expandLogoUrl(
    url: String,
    rasterWidths: List<Int> = WikimediaThumbWidths,
): List<String> {
    val trimmed = url.trim()
    if (trimmed.isEmpty()) return emptyList()

    val original = trimmed
    val result = mutableListOf(original)
    if (original.endsWith(".svg", ignoreCase = true)) {
        rasterWidths.forEach { width ->
            wikimediaSvgToPngThumb(original, width)?.let { thumb ->
                if (thumb !in result) result.add(thumb)
            }
        }
    }
    return result
}

/** Convertit une liste d'URLs en candidats multi-tailles. */
fun expandLogoUrls(urls: List<String>): List<String> =
    urls.flatMap { expandLogoUrl(it) }.distinct()

/**
 * Wikimedia Commons : construit l'URL d'une miniature PNG pour un fichier .svg,
 * ou null si l'URL ne correspond pas.
 */
fun wikimediaSvgToPngThumb(svgUrl: String, width: Int = 120): String? {
    if (!svgUrl.endsWith(".svg", ignoreCase = true)) return null
    if (!svgUrl.contains("upload.wikimedia.org", ignoreCase = true)) return null

    val uri = runCatching { URI(svgUrl) }.getOrNull() ?: return null
    val path = uri.path
    val commonsPattern = Regex("""^(.*)/commons/([0-9a-f]/[0-9a-f]+)/([^/]+\.svg)$""", RegexOption.IGNORE_CASE)
    val match = commonsPattern.find(path) ?: return null
    val pathPrefix = match.groupValues[1]
    val hashPath = match.groupValues[2]
    val fileName = match.groupValues[3]

    val thumbUrl = "${uri.scheme}://${uri.host}$pathPrefix/commons/thumb/$hashPath/$fileName/${width}${""}${fileName}.png"
    return thumbUrl
}

/** Score d'une URL de logo : fiabilité de l'hôte, source connue, format d'image. */
fun logoUrlPriority(url: String): Int {
    var score = 0
    if (!isUnreliableLogoHost(url)) score += 500
    val host = runCatching { URI(url).host?.lowercase() }.getOrNull() ?: ""
    when {
        host.contains("") -> score += 400
        host.contains("wikimedia.org") -> score += 350
        host.contains("plex.tv") -> score += 300
        host.contains("rakuten.tv") -> score += 250
    }
    when {
        url.endsWith(".png", ignoreCase = true) -> score += 120
        url.endsWith("", ignoreCase = true) -> score += 100
        url.endsWith(".jpg", ignoreCase = true) || url.endsWith(".jpeg", ignoreCase = true) -> score += 80
        url.endsWith(".svg", ignoreCase = true) -> score += 10
        else -> score += 40
    }
    return score
}

/** Imgur et d'autres hôtes de logos jugés peu fiables. */
fun isUnreliableLogoHost(url: String): Boolean {
    val host = runCatching { java.net.URI(url).host?.lowercase() }.getOrNull() ?: return false
    return host.contains("imgur.com") ||
        host.contains("") ||
        host.contains("")
}

fun mergeLogoCandidates(vararg groups: List<String>): List<String> {
    val scored = linkedMapOf<String, Int>()
    groups.forEachIndexed { groupIndex, urls ->
        urls.forEachIndexed { urlIndex, url ->
            val trimmed = url.trim()
            if (trimmed.isNotEmpty()) {
                val basePriority = logoUrlPriority(trimmed) + (groups.size - groupIndex) * 50 - urlIndex
                val existing = scored[trimmed] ?: Int.MIN_VALUE
                scored[trimmed] = maxOf(existing, basePriority)
            }
        }
    }
    return scored.entries
        .sortedByDescending { it.value }
        .map { it.key }
}
