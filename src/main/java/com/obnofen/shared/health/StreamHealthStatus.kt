/*
 * Health outcomes for a stream; the probe classifier never yields UNKNOWN.
 */
package com.obnofen.shared.health

enum class StreamHealthStatus {
    UNKNOWN,
    ALIVE,
    DEAD,
    GEOBLOCKED,
    DRM,
    UNRESPONSIVE,
}
