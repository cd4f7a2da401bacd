package com.obnofen.shared.playlist

/** A channel name split into its list name and an optional quality label. */
data class ParsedChannelName(
    val listName: String,
    val qualityLabel: String?,
)
