/*
 * Maps a list index to the content type of the item at that index.
 */
package com.obnofen.app.ui.screens

private class TvPlaylistItemContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (@ParameterName("index") Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
