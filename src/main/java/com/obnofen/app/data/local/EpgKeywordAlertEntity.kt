/*
 * Room table row for a keyword alert with an enabled flag that defaults to true, plus creation and
 * update times.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "epg_keyword_alerts")
data class EpgKeywordAlertEntity(
    @PrimaryKey val id: String,
    val keyword: String,
    val enabled: Boolean = true,
    val createdAtMs: Long,
    @ColumnInfo(name = "updated_at_ms") val updatedAtMs: Long = createdAtMs
)
