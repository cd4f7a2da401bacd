/*
 * Room converters storing WatchContentType by enum name; valueOf throws on a stored string
 * matching no constant.
 */
package com.obnofen.app.data.local

import androidx.room.TypeConverter

class WatchProgressConverters {
    @TypeConverter
    fun fromContentType(value: WatchContentType): String = value.name
    @TypeConverter
    fun toContentType(value: String): WatchContentType = WatchContentType.valueOf(value)
}
