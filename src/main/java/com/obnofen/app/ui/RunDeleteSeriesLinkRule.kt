/*
 * Removes the series-link rule with the given id through the store.
 */
package com.obnofen.app.ui

internal suspend fun ObnofenViewModel.runDeleteSeriesLinkRule(id: String) {
    store.deleteSeriesLinkRule(id)
}
