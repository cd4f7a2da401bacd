/*
 * Filters movies and series down to the collection the user has opened, and draws the bar that
 * walks the collection tree. Each tab keeps its open path as a list in UI state. The bar shows
 * that path as a breadcrumb, with a back button that drops the last entry, and chips for the child
 * collections of the last entry, which append to the path. The filters read the same last entry
 * and keep only the items in its visible leaf categories.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.model.SeriesItem
import com.obnofen.app.data.model.VodCollectionHierarchy
import com.obnofen.app.data.model.VodItem
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.i18n.AppStringsProvider

/** The movies of the open collection's own categories; every movie at the top of the tree. */
internal fun ObnofenUiState.vodItemsInCollection(items: List<VodItem>): List<VodItem> = vodCollectionPath.lastOrNull()?.let { open ->
    val ids = VodCollectionHierarchy.visibleLeafCategoryIds(vodCategories, open.id).toSet()
    // Items whose category is not among the open collection's visible leaf categories are dropped.
    // With an empty path, the list comes back unfiltered.
    items.filter { it.categoryId in ids }
} ?: items

/**
 * Works like vodItemsInCollection, but over the series path and the series categories.
 */
internal fun ObnofenUiState.seriesItemsInCollection(items: List<SeriesItem>): List<SeriesItem> = seriesCollectionPath.lastOrNull()?.let { open ->
    val ids = VodCollectionHierarchy.visibleSeriesLeafCategoryIds(seriesCategories, open.id).toSet()
    items.filter { it.categoryId in ids }
} ?: items

/** The Movies tab's collections: the path opened so far with a way back, and the collections inside it. */
@Composable
internal fun VodCollectionsBar(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    val path = state.vodCollectionPath
    // Opening a child appends it to the path, and back drops the last entry, so the path behaves
    // as a stack.
    CollectionsBar(
        state, path.map { it.name }, VodCollectionHierarchy.childCollections(state.vodCollections, path.lastOrNull()?.id),
        { it.name }, { child -> viewModel.show { it.copy(vodCollectionPath = path + child) } },
    ) { viewModel.show { it.copy(vodCollectionPath = path.dropLast(1)) } }
}

/**
 * The series counterpart of VodCollectionsBar, which drives seriesCollectionPath.
 */
@Composable
internal fun SeriesCollectionsBar(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    val path = state.seriesCollectionPath
    CollectionsBar(
        state, path.map { it.name }, VodCollectionHierarchy.childSeriesCollections(state.seriesCollections, path.lastOrNull()?.id),
        { it.name }, { child -> viewModel.show { it.copy(seriesCollectionPath = path + child) } },
    ) { viewModel.show { it.copy(seriesCollectionPath = path.dropLast(1)) } }
}

@Composable
private fun <T> CollectionsBar(state: ObnofenUiState, path: List<String>, children: List<T>, name: (T) -> String, onOpen: (T) -> Unit, onBack: () -> Unit) {
    // Nothing is drawn when no collection is open and there are no child collections to offer.
    if (path.isEmpty() && children.isEmpty()) return
    Column(Modifier.padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The breadcrumb is the collections title followed by each opened name, joined with "
            // / ". For example, the path [A, B] shows the title, then " / A / B".
            Text((listOf(stringResource(R.string.vod_collections)) + path).joinToString(" / "), Modifier.weight(1f))
            // The back label comes from the shared strings for the parity locale, not from Android
            // resources.
            if (path.isNotEmpty()) TextButton(onBack) { Text(AppStringsProvider.forLocale(state.parity.locale).vodCollectionsBack) }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each child becomes a chip labelled by the name function, and tapping the chip opens
            // it.
            items(children) { child -> AssistChip({ onOpen(child) }, label = { Text(name(child)) }) }
        }
    }
}
