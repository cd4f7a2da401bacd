/*
 * Lists the three EPG guide layouts: timeline, grid and week.
 */
package com.obnofen.app.ui

enum class EpgGuideViewMode {
    TIMELINE,
    GRID,
    WEEK
}
