/*
 * Sealed latency failures: DRM blocked, an HTTP status code, or a generic probe failure.
 */
package com.obnofen.shared.latency

sealed class LatencyException : Exception() {
    data object DrmBlocked : LatencyException()
    data class Http(val code: Int) : LatencyException()
    data object ProbeFailed : LatencyException()
}
