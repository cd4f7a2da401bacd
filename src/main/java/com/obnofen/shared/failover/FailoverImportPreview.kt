/*
 * Holds incoming and merged failover group and alternate counts, plus a replace flag.
 */
package com.obnofen.shared.failover

data class FailoverImportPreview(
    val incomingGroupCount: Int,
    val incomingAlternateCount: Int,
    val mergedGroupCount: Int,
    val mergedAlternateCount: Int,
    val replaceExisting: Boolean = false,
)
