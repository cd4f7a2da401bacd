/*
 * Category record; parentId defaults to null and isCollection to false when omitted.
 */
package com.obnofen.shared.model

data class VodCategory(
    val name: String,
    val id: String,
    val parentId: String? = null,
    val isCollection: Boolean = false
)
