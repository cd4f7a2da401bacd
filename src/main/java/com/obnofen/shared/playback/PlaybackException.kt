/*
 * Sealed playback failures for a missing stream URL or a channel without candidates, each with a
 * helper that throws it.
 */
package com.obnofen.shared.playback

sealed class PlaybackException : Exception() {
    data object NoStreamUrl : PlaybackException()

    data class NoCandidates(val channelName: String) : PlaybackException()
}

fun playbackNoStreamUrl(): Nothing = throw PlaybackException.NoStreamUrl

fun playbackNoCandidates(channelName: String): Nothing =
    throw PlaybackException.NoCandidates(channelName)
