/*
 * Room converters storing WatchHistoryContentType as its enum name; reading an unknown string
 * makes valueOf throw IllegalArgumentException.
 */
package com.obnofen.app.data.local

import androidx.room.TypeConverter

class WatchHistoryConverters {
    @TypeConverter
    fun fromWatchHistoryContentType(value: WatchHistoryContentType): String = value.name

    @TypeConverter
    fun toWatchHistoryContentType(value: String): WatchHistoryContentType =
        WatchHistoryContentType.valueOf(value)
}
