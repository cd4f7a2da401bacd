/*
 * Stores one series link rule as a Room row in the series_link_rules table and converts it to and
 * from the shared SeriesLinkRule. The conversions are not symmetric: updatedAtMs exists only on
 * the entity, so toShared drops it and fromShared leaves it at its default.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.obnofen.shared.dvr.SeriesLinkRule

@Entity(tableName = "series_link_rules")
data class SeriesLinkRuleEntity(
    @PrimaryKey val id: String,
    val playlistId: String,
    val channelId: String,
    val channelName: String,
    val titlePattern: String,
    val paddingBeforeMin: Int,
    val paddingAfterMin: Int,
    val enabled: Boolean,
    @ColumnInfo(name = "created_at_ms") val createdAtMs: Long,
    @ColumnInfo(name = "updated_at_ms") val updatedAtMs: Long = createdAtMs,
) {
    fun toShared(): SeriesLinkRule =
        SeriesLinkRule(
            id = id,
            playlistId = playlistId,
            channelId = channelId,
            channelName = channelName,
            titlePattern = titlePattern,
            paddingBeforeMin = paddingBeforeMin,
            paddingAfterMin = paddingAfterMin,
            enabled = enabled,
            createdAtMs = createdAtMs,
        )

    companion object {
        // Because updatedAtMs defaults to createdAtMs, a rule created at 1000 ms is stored with
        // both columns at 1000, whatever its earlier update time was.
        fun fromShared(rule: SeriesLinkRule): SeriesLinkRuleEntity =
            SeriesLinkRuleEntity(
                id = rule.id,
                playlistId = rule.playlistId,
                channelId = rule.channelId,
                channelName = rule.channelName,
                titlePattern = rule.titlePattern,
                paddingBeforeMin = rule.paddingBeforeMin,
                paddingAfterMin = rule.paddingAfterMin,
                enabled = rule.enabled,
                createdAtMs = rule.createdAtMs,
            )
    }
}
