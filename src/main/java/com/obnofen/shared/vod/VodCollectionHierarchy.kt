/*
 * Filters flat lists of VOD and series categories by parent id to build one level of a collection
 * tree. Each public pair passes type-specific getters to two generic private helpers. The helpers
 * compare parent ids only after normalizeParentId, so a blank or null parent both mean the top
 * level. One lookup returns every entry under a parent sorted by name, and the other returns the
 * ids of non-collection entries under it in input order.
 */
package com.obnofen.shared.vod

import com.obnofen.shared.model.SeriesCategory
import com.obnofen.shared.model.VodCategory

object VodCollectionHierarchy {
    /**
     * Whitespace-only strings count as blank too, so "", "  " and null all become null.
     */
    fun normalizeParentId(parentId: String?): String? = parentId?.takeIf { it.isNotBlank() }

    fun childCollections(collections: List<VodCategory>, parentId: String?): List<VodCategory> =
        childCollectionsByParent(collections, parentId) { it.parentId }.sortedBy { it.name }

    fun childSeriesCollections(
        collections: List<SeriesCategory>,
        parentId: String?,
    ): List<SeriesCategory> =
        childCollectionsByParent(collections, parentId) { it.parentId }.sortedBy { it.name }

    fun visibleLeafCategoryIds(categories: List<VodCategory>, parentId: String?): List<String> =
        visibleLeafCategoryIdsByParent(
            categories = categories,
            parentId = parentId,
            parentIdOf = { it.parentId },
            isCollectionOf = { it.isCollection },
            idOf = { it.id },
        )

    fun visibleSeriesLeafCategoryIds(
        categories: List<SeriesCategory>,
        parentId: String?,
    ): List<String> =
        visibleLeafCategoryIdsByParent(
            categories = categories,
            parentId = parentId,
            parentIdOf = { it.parentId },
            isCollectionOf = { it.isCollection },
            idOf = { it.id },
        )

    private fun <T> childCollectionsByParent(
        collections: List<T>,
        parentId: String?,
        parentIdOf: (T) -> String?,
    ): List<T> {
        val normalizedParent = normalizeParentId(parentId)
        // Both sides are normalized, so an entry whose parentId is " " matches a request for null.
        return collections.filter { normalizeParentId(parentIdOf(it)) == normalizedParent }
    }

    private fun <T> visibleLeafCategoryIdsByParent(
        categories: List<T>,
        parentId: String?,
        parentIdOf: (T) -> String?,
        isCollectionOf: (T) -> Boolean,
        idOf: (T) -> String,
    ): List<String> {
        val normalizedParent = normalizeParentId(parentId)
        // For entries A (leaf, parent p), B (collection, parent p) and C (leaf, parent q) with
        // parentId p, the result is [A's id].
        return categories
            .filter { !isCollectionOf(it) && normalizeParentId(parentIdOf(it)) == normalizedParent }
            .map(idOf)
    }
}
