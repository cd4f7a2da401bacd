package com.obnofen.app.data.profile

/** Counts of items found in a profile backup. */
data class ProfileImportPreview(
    val favoritesCount: Int,
    val bookmarksCount: Int,
    val watchHistoryCount: Int,
    val smartZapHintsCount: Int,
    val conflictsCount: Int,
)
