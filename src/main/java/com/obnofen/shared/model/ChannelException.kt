package com.obnofen.shared.model

/** Exceptions specific to channel lookup. */
sealed class ChannelException : Exception() {
    /** No channel matched the requested query. */
    data class NotFound(val query: String) : ChannelException()
}

/**
 * Returns Nothing, so it can stand where any value is expected, e.g. after ?:.
 */
internal fun channelNotFound(query: String): Nothing = throw ChannelException.NotFound(query)
