/*
 * Level plus the counts it came from, with active clamped to at least zero by
 * resolveConnectionLimitWarning.
 */
package com.obnofen.shared.protocol

data class XtreamConnectionLimitWarning(
    val level: XtreamConnectionLimitLevel,
    val activeConnections: Int,
    val maxConnections: Int,
)
