package com.obnofen.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One stored setting: a key and its string value (table "settings", as ObnofenDao reads it). */
@Entity(tableName = "settings")
data class SettingsEntity(
    @PrimaryKey val key: String,
    val value: String,
)
