/*
 * Describes each Multiview pane arrangement. Each layout gives its pane count, and the three grids
 * also give rows and columns. FOCUS_PLUS_3 has four panes but no grid dimensions.
 */
package com.obnofen.shared.ui

enum class MultiviewLayout {
    GRID_2X2,
    GRID_2X3,
    GRID_3X3,
    FOCUS_PLUS_3;

    fun toStoredValue(): String = name

    fun paneCount(): Int = when (this) {
        GRID_2X2 -> 4
        GRID_2X3 -> 6
        GRID_3X3 -> 9
        FOCUS_PLUS_3 -> 4
    }

    /** Linhas da grelha; null quando o layout não é uma grelha. */
    fun gridRows(): Int? = when (this) {
        GRID_2X2 -> 2
        GRID_2X3 -> 2
        GRID_3X3 -> 3
        FOCUS_PLUS_3 -> null
    }

    fun gridColumns(): Int? = when (this) {
        GRID_2X2 -> 2
        GRID_2X3 -> 3
        GRID_3X3 -> 3
        FOCUS_PLUS_3 -> null
    }

    companion object {
        const val MAX_PANES = 9

        /**
         * Matches the exact enum name written by toStoredValue. A null or unknown value falls back
         * to FOCUS_PLUS_3.
         */
        fun fromStoredValue(value: String?): MultiviewLayout =
            entries.find { it.name == value } ?: FOCUS_PLUS_3
    }
}
