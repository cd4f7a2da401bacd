/*
 * Counts of probed streams per health outcome, plus the overall total.
 */
package com.obnofen.shared.health

data class HealthProbeSummary(
    val total: Int,
    val alive: Int,
    val dead: Int,
    val unresponsive: Int,
    val geoblocked: Int,
    val drm: Int,
)
