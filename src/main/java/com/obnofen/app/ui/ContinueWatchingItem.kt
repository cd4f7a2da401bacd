package com.obnofen.app.ui

import com.obnofen.app.data.local.WatchProgressEntity

/** Continue Watching entry paired with its poster. */
data class ContinueWatchingItem(
    val entity: WatchProgressEntity,
    val posterUrl: String?
)
