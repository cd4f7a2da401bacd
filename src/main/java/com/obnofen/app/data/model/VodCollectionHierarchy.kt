/*
 * Picks the entries of a VOD or series category list that sit directly under one parent: all of
 * them sorted by name, or just the non-collection ones as IDs in input order. The public methods
 * pass accessors to two generic helpers, so both category types follow one matching rule.
 */
package com.obnofen.app.data.model

object VodCollectionHierarchy {
    /**
     * Null, empty and whitespace-only IDs all become null, so for example a parentId of "  "
     * matches top-level entries stored with null.
     */
    fun normalizeParentId(parentId: String?): String? = parentId?.takeIf { it.isNotBlank() }

    /**
     * Filters on parent only, not on isCollection; sortedBy compares names case-sensitively, so
     * "Zeta" sorts before "alpha".
     */
    fun childCollections(
        collections: List<VodCategory>,
        parentId: String?,
    ): List<VodCategory> =
        childCollectionsByParent(collections, parentId) { it.parentId }
            .sortedBy { it.name }

    fun childSeriesCollections(
        collections: List<SeriesCategory>,
        parentId: String?,
    ): List<SeriesCategory> =
        childCollectionsByParent(collections, parentId) { it.parentId }
            .sortedBy { it.name }

    fun visibleLeafCategoryIds(
        categories: List<VodCategory>,
        parentId: String?,
    ): List<String> =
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
        return collections.filter { normalizeParentId(parentIdOf(it)) == normalizedParent }
    }

    private fun <T> visibleLeafCategoryIdsByParent(
        categories: List<T>,
        parentId: String?,
        parentIdOf: (T) -> String?,
        isCollectionOf: (T) -> Boolean,
        idOf: (T) -> String,
    ): List<String> {
        // The result keeps the input order and is not sorted, unlike childCollections.
        val normalizedParent = normalizeParentId(parentId)
        return categories
            .filter { !isCollectionOf(it) && normalizeParentId(parentIdOf(it)) == normalizedParent }
            .map(idOf)
    }
}
