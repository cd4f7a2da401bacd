/*
 * Maps a list index to the key of the item at that index.
 */
package com.obnofen.app.ui.screens

private class TvPlaylistItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (@ParameterName("index") Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
