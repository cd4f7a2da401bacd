package com.obnofen.app.data.local

import kotlinx.serialization.Serializable

// Snapshot d'une série : date de dernière modification et nombre d'épisodes.

@Serializable
data class SeriesSnapshotEntry(
    val lastModified: String = "",
    val episodeCount: Int = 0
)
