package com.obnofen.app.data.profile

/** Which sections to import from a backup file. All enabled by default. */
data class ProfileImportSections(
    val importFavorites: Boolean = true,
    val importWatchHistory: Boolean = true,
    val importBookmarks: Boolean = true,
    val importSmartZapHints: Boolean = true,
)
