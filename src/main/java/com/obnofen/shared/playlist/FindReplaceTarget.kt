/*
 * Selects which single channel field a find-and-replace edit rewrites.
 */
package com.obnofen.shared.playlist

enum class FindReplaceTarget {
    NAME,
    GROUP,
    STREAM_URL,
}
