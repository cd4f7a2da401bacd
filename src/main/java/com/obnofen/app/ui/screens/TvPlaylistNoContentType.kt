/*
 * Returns null as the content type for every item.
 */
package com.obnofen.app.ui.screens

private class TvPlaylistNoContentType : (@ParameterName("item") Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
