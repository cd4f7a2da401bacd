/*
 * Maps a list index to its item's key using the supplied key function.
 */
package com.obnofen.app.ui.screens

private class KeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
