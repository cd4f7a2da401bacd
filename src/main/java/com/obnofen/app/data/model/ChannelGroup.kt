/*
 * Serializable named group of channels.
 */
package com.obnofen.app.data.model

import kotlinx.serialization.Serializable

/**
 * customGroupId defaults to null, so decoded input may omit it.
 */
@Serializable
data class ChannelGroup(
    val name: String,
    val channels: List<Channel>,
    val customGroupId: String? = null
)
