/*
 * Failure kinds a stream health probe can raise: DRM block, HTTP status code, or general failure.
 */
package com.obnofen.shared.health

sealed class HealthProbeException : Exception() {
    data object DrmBlocked : HealthProbeException()
    data class Http(val code: Int) : HealthProbeException()
    data object ProbeFailed : HealthProbeException()
}
