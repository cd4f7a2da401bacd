/*
 * Serializable named group of channels, optionally tied to a custom group id.
 */
package com.obnofen.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class ChannelGroup(
    val name: String,
    val channels: List<Channel>,
    val customGroupId: String? = null,
)
