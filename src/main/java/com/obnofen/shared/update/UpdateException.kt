package com.obnofen.shared.update

/**
 * Typed exceptions for the desktop update flow.
 */
sealed class UpdateException : Exception() {
    /** Downloaded `.msi` did not match the expected SHA-256. */
    data object Sha256Mismatch : UpdateException()

    /** Download failed with an HTTP error; `code` carries the status code. */
    data class Http(val code: Int) : UpdateException()

    /** Downloaded `.msi` file was not found. */
    data object MsiNotFound : UpdateException()

    /** The update download service is not available. */
    data object DownloadManagerUnavailable : UpdateException()
}
