package com.obnofen.app.tv

import com.obnofen.app.data.local.WatchContentType

/** One resume candidate ready to publish to the TV launcher's Watch Next row. */
data class WatchNextPublishItem(
    val internalId: String,
    val playlistId: String,
    val contentId: String,
    val contentType: WatchContentType,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    val posterUrl: String?
)
