/*
 * Immutable book record; cover and description are optional with defaults.
 */
package com.obnofen.shared.model

data class BookItem(
    val id: String,
    val title: String,
    val author: String,
    val type: BookType,
    val coverUrl: String? = null,
    val description: String = "",
)
