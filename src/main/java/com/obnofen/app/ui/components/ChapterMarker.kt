/*
 * Pairs a chapter's start offset in milliseconds with its display label.
 */
package com.obnofen.app.ui.components

data class ChapterMarker(val startMs: Long, val label: String)
