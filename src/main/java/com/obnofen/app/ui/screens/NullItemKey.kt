/*
 * A key function that ignores its argument and always returns null.
 */
package com.obnofen.app.ui.screens

private object NullItemKey : (Any?) -> Nothing? {
    override operator fun invoke(it: Any?): Nothing? = null
}
