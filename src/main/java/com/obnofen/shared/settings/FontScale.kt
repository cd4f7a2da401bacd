/*
 * Serializable enum of text scale presets that multiplier() maps to Float factors.
 */
package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

/** Global text scale multiplier. */
@Serializable
enum class FontScale {
    // 0.85×
    SMALL,

    // 1.0× (baseline)
    MEDIUM,

    // 1.15×
    LARGE,

    // 1.30×
    EXTRA_LARGE,
    ;

    /**
     * The when is exhaustive, so a new constant won't compile until it gets a multiplier.
     */
    fun multiplier(): Float =
        when (this) {
            SMALL -> 0.85f
            MEDIUM -> 1.0f
            LARGE -> 1.15f
            EXTRA_LARGE -> 1.3f
        }
}
