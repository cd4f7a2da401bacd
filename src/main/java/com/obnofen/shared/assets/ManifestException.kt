package com.obnofen.shared.assets

/**
 * Erro tipado do fetch do asset manifest.
 */
sealed class ManifestException : Exception() {
    /**
     * Carries the HTTP status code; as a data class, equal codes compare equal.
     */
    data class Http(val code: Int) : ManifestException()
}
