/*
 * Names a VOD category and its optional place in a collection tree.
 */
package com.obnofen.app.data.model

data class VodCategory(
    val name: String,
    val id: String,
    val parentId: String? = null,
    val isCollection: Boolean = false,
)
