/*
 * Gives JVM callers a class named PlaylistExceptionKt that holds a helper which always throws.
 */
@file:JvmName("PlaylistExceptionKt")

package com.obnofen.shared.playlist

@Throws(PlaylistException.NoSelected::class)
fun playlistNotSelected(): Nothing = throw PlaylistException.NoSelected
