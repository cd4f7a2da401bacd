package com.obnofen.shared.catchup

/**
 * Errores tipados que pueden producir los catchup providers.
 */
sealed class CatchupException : Exception() {

    /**
     * El servidor no soporta catchup.
     */
    data object Unavailable : CatchupException()
}
