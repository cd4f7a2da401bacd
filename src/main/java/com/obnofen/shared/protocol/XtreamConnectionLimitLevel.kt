/*
 * Severity of active versus maximum connections: WARN from a 70% ratio, CRIT at or above the
 * maximum.
 */
package com.obnofen.shared.protocol

enum class XtreamConnectionLimitLevel {
    OK,
    WARN,
    CRIT,
}
