package com.obnofen.shared.dvr

import kotlinx.serialization.Serializable

// Persisted user-created rule for "Link to series".
//
// A rule binds a channel to a program-title pattern, with per-rule
// recording padding in minutes. `enabled` lets the user pause a rule
// without deleting it.
@Serializable
data class SeriesLinkRule(
    val id: String,
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val titlePattern: String,
    val paddingBeforeMin: Int = 0,
    val paddingAfterMin: Int = 0,
    val enabled: Boolean = true,
    val createdAtMs: Long = 0L,
)
