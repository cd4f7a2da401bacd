/*
 * Turns a raw probe message into a HealthProbeException by parsing it as a LatencyException first
 * and mapping each of its three kinds one to one, keeping the HTTP code; the when has no else, so
 * it must cover every LatencyException kind.
 */
package com.obnofen.shared.health

import com.obnofen.shared.latency.LatencyException
import com.obnofen.shared.latency.latencyExceptionFromProbeMessage

fun healthProbeExceptionFromProbeMessage(message: String?): HealthProbeException =
    when (val latency = latencyExceptionFromProbeMessage(message)) {
        LatencyException.DrmBlocked -> HealthProbeException.DrmBlocked
        LatencyException.ProbeFailed -> HealthProbeException.ProbeFailed
        is LatencyException.Http -> HealthProbeException.Http(latency.code)
    }
