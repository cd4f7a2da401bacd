package com.obnofen.shared.model

import kotlinx.serialization.Serializable

/**
 * Represents a single EPG (Electronic Program Guide) entry.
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
