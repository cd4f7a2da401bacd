/*
 * Contract for checking one stream URL asynchronously and returning its probe result.
 */
package com.obnofen.shared.health

interface StreamProbe {
    suspend fun probe(url: String): StreamProbeResult
}
