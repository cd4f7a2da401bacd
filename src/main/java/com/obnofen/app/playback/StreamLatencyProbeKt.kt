@file:JvmName("StreamLatencyProbeKt")

package com.obnofen.app.playback

import com.obnofen.app.data.model.Channel

fun Channel.isBlockedForLatencyProbe(): Boolean =
    !drmLicenseUrl.isNullOrBlank() || streamUrl.isDrmProtectedStreamUrl()

fun computeLatencyWinner(latencyA: Long?, latencyB: Long?): LatencyCompareWinner? {
    if (latencyA == null && latencyB == null) return null
    if (latencyA == null) return LatencyCompareWinner.B
    if (latencyB == null) return LatencyCompareWinner.A
    return when {
        latencyA < latencyB -> LatencyCompareWinner.A
        latencyB < latencyA -> LatencyCompareWinner.B
        else -> LatencyCompareWinner.TIE
    }
}
