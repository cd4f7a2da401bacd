/*
 * Formats the Xtream output setting can take, serialized by constant name.
 */
package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

@Serializable
enum class XtreamOutputFormat {
    HLS,
    TS,
}
