/*
 * Sealed panel errors for an empty or invalid URL and HTTP status codes, plus a throwing helper.
 */
package com.obnofen.shared.panel

/** Panel errors. */
sealed class PanelException : Exception() {
    data object UrlEmpty : PanelException()

    data object UrlInvalid : PanelException()

    data class Http(val code: Int) : PanelException()
}

fun panelHttp(code: Int): Nothing = throw PanelException.Http(code)
