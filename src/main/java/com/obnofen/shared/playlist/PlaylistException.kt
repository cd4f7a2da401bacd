/*
 * Sealed playlist errors, whose single case NoSelected is a singleton object.
 */
package com.obnofen.shared.playlist

sealed class PlaylistException : Exception() {
    data object NoSelected : PlaylistException()
}
