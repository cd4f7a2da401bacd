package com.obnofen.app.ui

import kotlin.text.isBlank

internal class ObnofenViewModelAddM3u(
    private val epgUrl: String,
    private val model: ObnofenViewModel,
    private val name: String,
    private val url: String,
) {
    suspend operator fun invoke() {
        // Without an explicit EPG URL, try to discover one from the playlist; any failure yields an empty URL.
        val effectiveEpg = if (epgUrl.isBlank()) {
            // A null discovery result also becomes an empty string.
            runCatching { model.playlistRepository.discoverM3uEpgUrl(url) }.getOrNull().orEmpty()
        } else {
            // A supplied EPG URL is used as given, without discovery.
            epgUrl
        }
        model.persistAppend(model.panelRepository.createManualM3u(name, url, effectiveEpg))
    }
}
