package com.obnofen.app.ui

import com.obnofen.app.data.local.WatchContentType

/** Content the user is currently watching. */
internal data class ActiveWatchContent(
    val contentId: String,
    val contentType: WatchContentType,
    val title: String
)
