package com.obnofen.shared.protocol

/**
 * Errors the protocol layer can report, one variant per condition.
 */
sealed class ProtocolException : Exception() {
    /**
     * code is the HTTP status; service names the protocol family of the failed request.
     */
    data class Http(val service: ProtocolService, val code: Int) : ProtocolException()
    data class InvalidUrl(val service: ProtocolService) : ProtocolException()
    data object InvalidM3uHeader : ProtocolException()
    data class Stalker(val kind: StalkerErrorKind) : ProtocolException()
    data object LocalPlaylistFile : ProtocolException()
}
