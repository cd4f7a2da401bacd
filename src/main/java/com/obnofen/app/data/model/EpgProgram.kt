/*
 * Serializable guide entry tying a title and a start/stop time pair to a channel id.
 */
package com.obnofen.app.data.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from decoded input.
 */
@Serializable
data class EpgProgram(
    val channelId: String,
    val title: String,
    val startMs: Long,
    val stopMs: Long,
    val description: String = "",
    val category: String = "",
    val iconUrl: String? = null,
    val image: String? = null
)
