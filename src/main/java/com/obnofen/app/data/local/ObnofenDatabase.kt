/*
 * Room database definition that lists the entity tables, at schema version 27 with schema export
 * on. Three converter classes let entity fields of types SQLite cannot store directly be saved.
 * Room generates the implementation, and dao() returns the ObnofenDao through which these tables
 * are read and written.
 */
package com.obnofen.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Changing any entity's columns needs a higher version and a matching migration, or Room fails
 * when it opens the existing database.
 */
@Database(
    entities = [
        PlaylistEntity::class,
        LocalProfileEntity::class,
        FavoriteEntity::class,
        WatchHistoryEntity::class,
        RecentChannelEntity::class,
        PlaybackBookmarkEntity::class,
        WatchProgressEntity::class,
        ScheduledRecordingEntity::class,
        RecordingEntity::class,
        SmartZapEntity::class,
        ChannelPreferenceEntity::class,
        GroupPreferenceEntity::class,
        CustomM3uChannelEntity::class,
        SettingsEntity::class,
        ChannelOverrideEntity::class,
        ChannelCacheEntity::class,
        CustomChannelGroupEntity::class,
        EpgCacheEntity::class,
        EpgFavoriteProgramEntity::class,
        LockedGroupEntity::class,
        KidsAllowedGroupEntity::class,
        HiddenBouquetEntity::class,
        EpgReminderEntity::class,
        SeriesLinkRuleEntity::class,
        EpgProgramNoteEntity::class,
        EpgKeywordAlertEntity::class
    ],
    version = 27,
    exportSchema = true
)
@TypeConverters(PlaybackBookmarkConverters::class, WatchHistoryConverters::class, WatchProgressConverters::class)
abstract class ObnofenDatabase : RoomDatabase() {
    abstract fun dao(): ObnofenDao
}
