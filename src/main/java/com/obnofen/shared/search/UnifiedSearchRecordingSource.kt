/*
 * Holds one recording's id, title and channel name as a searchable source record.
 */
package com.obnofen.shared.search

data class UnifiedSearchRecordingSource(
    val id: String,
    val title: String,
    val channelName: String,
)
