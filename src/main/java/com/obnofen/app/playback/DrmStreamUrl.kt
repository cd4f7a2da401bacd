package com.obnofen.app.playback

/**
 * Heuristic check for DRM-protected streams: DASH manifests, or URLs that
 * mention a DRM system.
 */
fun String.isDrmProtectedStreamUrl(): Boolean {
    // Only the extension ignores the query and fragment; the DRM keywords match anywhere in the
    // URL.
    val path = substringBefore('#').substringBefore('?').substringAfterLast('/').lowercase()
    return path.endsWith(".mpd") ||
        contains("widevine", ignoreCase = true) ||
        contains("clearkey", ignoreCase = true) ||
        contains("playready", ignoreCase = true)
}
