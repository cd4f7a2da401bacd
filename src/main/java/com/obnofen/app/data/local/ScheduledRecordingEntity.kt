/*
 * Stores one scheduled recording as a Room row in the scheduled_recordings table and converts it
 * to and from the shared ScheduledRecordingSlot type. toShared and fromShared copy every field one
 * to one, so the entity and the slot must keep matching field lists. Only startMs has a custom
 * column name, start_time_ms; the other fields use Room's default column naming.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.obnofen.shared.dvr.ScheduledRecordingSlot

/**
 * repeatType is kept as a String and copied unchanged in both directions, so no check against a
 * fixed set of values happens in this class.
 */
@Entity(tableName = "scheduled_recordings")
data class ScheduledRecordingEntity(
    @PrimaryKey val id: String,
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val streamUrl: String,
    val title: String,
    @ColumnInfo(name = "start_time_ms") val startMs: Long,
    val endMs: Long,
    val repeatType: String,
    val paddingBeforeMin: Int,
    val paddingAfterMin: Int,
    val createdAtMs: Long,
    val seriesLinkRuleId: String? = null,
) {
    /**
     * A new column must be copied here and in fromShared, or its value is lost on a round trip
     * through the shared type.
     */
    fun toShared(): ScheduledRecordingSlot =
        ScheduledRecordingSlot(
            id = id,
            playlistId = playlistId,
            channelId = channelId,
            channelName = channelName,
            streamUrl = streamUrl,
            title = title,
            startMs = startMs,
            endMs = endMs,
            repeatType = repeatType,
            paddingBeforeMin = paddingBeforeMin,
            paddingAfterMin = paddingAfterMin,
            createdAtMs = createdAtMs,
            seriesLinkRuleId = seriesLinkRuleId,
        )

    companion object {
        fun fromShared(slot: ScheduledRecordingSlot): ScheduledRecordingEntity =
            ScheduledRecordingEntity(
                id = slot.id,
                playlistId = slot.playlistId,
                channelId = slot.channelId,
                channelName = slot.channelName,
                streamUrl = slot.streamUrl,
                title = slot.title,
                startMs = slot.startMs,
                endMs = slot.endMs,
                repeatType = slot.repeatType,
                paddingBeforeMin = slot.paddingBeforeMin,
                paddingAfterMin = slot.paddingAfterMin,
                createdAtMs = slot.createdAtMs,
                seriesLinkRuleId = slot.seriesLinkRuleId,
            )
    }
}
