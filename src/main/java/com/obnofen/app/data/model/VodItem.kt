/*
 * Holds one VOD entry's playback URL, category link and display details, with optional Stalker
 * command and trailer.
 */
package com.obnofen.app.data.model

data class VodItem(
    val id: String,
    val name: String,
    val posterUrl: String? = null,
    val streamUrl: String,
    val categoryId: String,
    val plot: String = "",
    val rating: String = "",
    // Stalker movies: the raw `cmd` string.
    val stalkerCmd: String? = null,
    val isAdult: Boolean = false,
    val trailerUrl: String? = null,
)
