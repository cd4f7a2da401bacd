package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

/**
 * Forward buffer presets; values are in ms.
 * `maxBufferMs` is >= `minBufferMs` for every preset.
 */
@Serializable
enum class BufferSize {
    SMALL,
    MEDIUM,
    LARGE,
    VERY_LARGE,
    ;

    fun minBufferMs(): Int =
        when (this) {
            SMALL -> 15_000
            MEDIUM -> 30_000
            LARGE -> 60_000
            VERY_LARGE -> 90_000
        }

    /**
     * Each max is exactly twice its min, e.g. SMALL buffers 15 000 to 30 000 ms.
     */
    fun maxBufferMs(): Int =
        when (this) {
            SMALL -> 30_000
            MEDIUM -> 60_000
            LARGE -> 120_000
            VERY_LARGE -> 180_000
        }
}
