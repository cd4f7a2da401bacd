package com.obnofen.app.data.profile

/** Which sections to include in an export. All enabled by default. */
data class ProfileExportSections(
    val exportFavorites: Boolean = true,
    val exportWatchHistory: Boolean = true,
    val exportBookmarks: Boolean = true,
    val exportSmartZapHints: Boolean = true,
)
