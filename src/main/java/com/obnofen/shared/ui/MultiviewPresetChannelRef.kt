/*
 * Serializable reference locating one channel by its playlist id together with its channel id.
 */
package com.obnofen.shared.ui

import kotlinx.serialization.Serializable

@Serializable
data class MultiviewPresetChannelRef(
    val playlistId: String,
    val channelId: String,
)
