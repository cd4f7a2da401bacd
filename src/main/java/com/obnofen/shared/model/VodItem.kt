/*
 * Item record that needs id, name, streamUrl and categoryId; nullable fields default to null, plot
 * and rating to empty, isAdult to false.
 */
package com.obnofen.shared.model

data class VodItem(
    val id: String,
    val name: String,
    val posterUrl: String? = null,
    val streamUrl: String,
    val categoryId: String,
    val plot: String = "",
    val rating: String = "",
    val stalkerCmd: String? = null,
    val isAdult: Boolean = false,
    val trailerUrl: String? = null
)
