/*
 * Holds a span start and a program start; data-class equality compares both.
 */
package com.obnofen.shared.epg

data class EpgAiringSpanKey(
    val spanStartMs: Long,
    val programStartMs: Long,
)
