/*
 * Setup failures, split into a case holding an HTTP status code and a case holding a server detail
 * message.
 */
package com.obnofen.app.data.panel

sealed class SetupException : Exception() {
    data class Http(val code: Int) : SetupException()
    data class Server(val detail: String) : SetupException()
}
