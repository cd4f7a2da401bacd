/*
 * Holds one scheduled recording as a serializable value: its channel, stream, title and time span,
 * plus repeat, padding, creation time and optional series-link settings.
 */
package com.obnofen.shared.dvr

import kotlinx.serialization.Serializable

/**
 * Fields with defaults can be absent from decoded input.
 */
@Serializable
data class ScheduledRecordingSlot(
    val id: String,
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val streamUrl: String,
    val title: String,
    val startMs: Long,
    val endMs: Long,
    val repeatType: String = "NONE",
    val paddingBeforeMin: Int = 0,
    val paddingAfterMin: Int = 0,
    val createdAtMs: Long = 0L,
    val seriesLinkRuleId: String? = null,
)
