/*
 * Serializable preset pairing a layout string with channel references; a channel list missing from
 * input decodes as empty.
 */
package com.obnofen.shared.ui

import kotlinx.serialization.Serializable

@Serializable
data class MultiviewPreset(
    val id: String,
    val name: String,
    val layout: String,
    val channelIds: List<MultiviewPresetChannelRef> = emptyList(),
)
