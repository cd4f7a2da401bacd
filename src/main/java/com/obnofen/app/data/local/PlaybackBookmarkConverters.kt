/*
 * Room type converters that store BookmarkContentType as its enum name and read it back with
 * valueOf.
 */
package com.obnofen.app.data.local

import androidx.room.TypeConverter

class PlaybackBookmarkConverters {
    @TypeConverter
    fun fromBookmarkContentType(value: BookmarkContentType): String = value.name

    @TypeConverter
    fun toBookmarkContentType(value: String): BookmarkContentType = BookmarkContentType.valueOf(value)
}
