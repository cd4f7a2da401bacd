/*
 * Export row for PlaylistStudio. A null or blank logoUrl omits tvg-logo.
 */
package com.obnofen.shared.playlist

data class PlaylistStudioChannel(
    val name: String,
    val group: String,
    val streamUrl: String,
    val logoUrl: String? = null,
)
