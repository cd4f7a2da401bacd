/*
 * Grades an Xtream account's connection usage and recognises connection-limit failures.
 * resolveConnectionLimitWarning turns active and maximum counts into a level, and
 * decideConnectionLimitGateAction maps that level to a gate action. The isConnectionLimit checks
 * separately classify a failed response by HTTP status or body text.
 */
@file:JvmName("XtreamConnectionLimitKt")

package com.obnofen.shared.protocol

private val connectionLimitBodyPatterns = listOf(
    "max connections",
    "maximum connections",
    "connection limit",
    "too many connections",
    "no free connection",
)

fun resolveConnectionLimitWarning(
    activeConnections: Int,
    maxConnections: Int,
): XtreamConnectionLimitWarning? {
    // A zero or negative maximum yields no warning, which the gate treats as PROCEED.
    if (maxConnections <= 0) return null
    val active = activeConnections.coerceAtLeast(0)
    val level = when {
        active >= maxConnections -> XtreamConnectionLimitLevel.CRIT
        // Float division avoids integer truncation, so 7 of 10 gives 0.7 and is WARN, while 6 of
        // 10 stays OK.
        active.toFloat() / maxConnections >= 0.7f -> XtreamConnectionLimitLevel.WARN
        else -> XtreamConnectionLimitLevel.OK
    }
    return XtreamConnectionLimitWarning(
        level = level,
        activeConnections = active,
        maxConnections = maxConnections,
    )
}

fun resolveConnectionLimitWarning(info: XtreamUserInfo?): XtreamConnectionLimitWarning? =
    info?.let { resolveConnectionLimitWarning(it.activeConnections, it.maxConnections) }

fun decideConnectionLimitGateAction(
    warning: XtreamConnectionLimitWarning?,
): XtreamConnectionLimitGateAction = when (warning?.level) {
    XtreamConnectionLimitLevel.CRIT -> XtreamConnectionLimitGateAction.BLOCK_CONFIRM
    XtreamConnectionLimitLevel.WARN -> XtreamConnectionLimitGateAction.TOAST
    XtreamConnectionLimitLevel.OK, null -> XtreamConnectionLimitGateAction.PROCEED
}

fun isConnectionLimitHttpStatus(status: Int): Boolean =
    status == 458 || status == 509 || status == 429

/**
 * Matching is a case-insensitive substring search against the lowercase patterns, and null or
 * blank bodies never match.
 */
fun isConnectionLimitBody(body: String?): Boolean {
    if (body.isNullOrBlank()) return false
    val normalized = body.lowercase()
    return connectionLimitBodyPatterns.any { normalized.contains(it) }
}

/**
 * A null status skips the status check, so only the body decides.
 */
fun isConnectionLimitFailure(
    httpStatus: Int?,
    body: String? = null,
): Boolean =
    httpStatus?.let(::isConnectionLimitHttpStatus) == true || isConnectionLimitBody(body)
