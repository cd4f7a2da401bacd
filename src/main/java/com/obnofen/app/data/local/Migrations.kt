/*
 * Room schema steps from version 8 to 27, each creating exactly one table with CREATE TABLE IF NOT
 * EXISTS, so a step run on a database that already holds that table leaves it as it is. Room
 * chains the steps when upgrading: a version-10 database runs 10_11 and then every later step up
 * to 26_27. Table, column and index names must match the entity Room expects letter for letter,
 * including the mix of camelCase and snake_case, or Room's schema check fails when the database
 * opens.
 */
package com.obnofen.app.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// Each step from version 8 adds the next table of ObnofenDatabase's entity list (the first seven
// stood at version 8), with the same SQL Room generates for that entity's table and indices.

val MIGRATION_8_9: Migration = object : Migration(8, 9) {
    // Only this step and 9_10 name columns that the other tables do not share, so their text is
    // the likeliest to drift from the entity.
    override fun migrate(db: SupportSQLiteDatabase) {
        // The start column is spelled start_time_ms while the end column is endMs;
        // seriesLinkRuleId is the only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_recordings` (`id` TEXT NOT NULL, `playlistId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `channelName` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `start_time_ms` INTEGER NOT NULL, `endMs` INTEGER NOT NULL, `repeatType` TEXT NOT NULL, `paddingBeforeMin` INTEGER NOT NULL, `paddingAfterMin` INTEGER NOT NULL, `createdAtMs` INTEGER NOT NULL, `seriesLinkRuleId` TEXT, PRIMARY KEY(`id`))")
    }
}

/**
 * This is the one step that also creates indices, five in all.
 */
val MIGRATION_9_10: Migration = object : Migration(9, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // programStartMs, programEndMs, thumbnailPath, scheduledRecordingId, seriesLinkRuleId and
        // download_id may be NULL; every other column is required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`id` TEXT NOT NULL, `playlistId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `channelName` TEXT NOT NULL, `title` TEXT NOT NULL, `programStartMs` INTEGER, `programEndMs` INTEGER, `file_path` TEXT NOT NULL, `sizeBytes` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `thumbnailPath` TEXT, `progress_ms` INTEGER NOT NULL, `status` TEXT NOT NULL, `source` TEXT NOT NULL, `scheduledRecordingId` TEXT, `seriesLinkRuleId` TEXT, `created_at_ms` INTEGER NOT NULL, `updated_at_ms` INTEGER NOT NULL, `download_id` TEXT, PRIMARY KEY(`id`))")
        // Index names follow Room's index_<table>_<column> pattern; Room checks indices too, so
        // each must exist with exactly this name.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_playlistId` ON `recordings` (`playlistId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_channelId` ON `recordings` (`channelId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_programStartMs` ON `recordings` (`programStartMs`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_scheduledRecordingId` ON `recordings` (`scheduledRecordingId`)")
        // This index, like the two before it, is on a nullable column, so rows without a link
        // still sit in it with NULL.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_seriesLinkRuleId` ON `recordings` (`seriesLinkRuleId`)")
    }
}

val MIGRATION_10_11: Migration = object : Migration(10, 11) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The four-column key allows one row per profile, playlist, channel and hour of the day;
        // score is the only REAL column in these steps.
        db.execSQL("CREATE TABLE IF NOT EXISTS `smart_zap` (`profile_id` TEXT NOT NULL, `playlist_id` TEXT NOT NULL, `channel_id` TEXT NOT NULL, `channelName` TEXT NOT NULL, `hour_of_day` INTEGER NOT NULL, `watch_count` INTEGER NOT NULL, `updated_at_ms` INTEGER NOT NULL, `score` REAL NOT NULL, PRIMARY KEY(`profile_id`, `playlist_id`, `channel_id`, `hour_of_day`))")
    }
}

val MIGRATION_11_12: Migration = object : Migration(11, 12) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // hidden and locked are stored as INTEGER, since SQLite has no boolean type; customNumber
        // is the only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channel_preferences` (`playlist_id` TEXT NOT NULL, `channel_id` TEXT NOT NULL, `hidden` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `customNumber` INTEGER, `locked` INTEGER NOT NULL, PRIMARY KEY(`playlist_id`, `channel_id`))")
    }
}

val MIGRATION_12_13: Migration = object : Migration(12, 13) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // One row per playlist and group name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `group_preferences` (`playlist_id` TEXT NOT NULL, `group_name` TEXT NOT NULL, `hidden` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`playlist_id`, `group_name`))")
    }
}

val MIGRATION_13_14: Migration = object : Migration(13, 14) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // `group` must stay back-quoted because GROUP is an SQL keyword; the same holds in
        // channel_overrides.
        db.execSQL("CREATE TABLE IF NOT EXISTS `custom_m3u_channels` (`playlist_id` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `group` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `logoUrl` TEXT, `added_at_ms` INTEGER NOT NULL, PRIMARY KEY(`playlist_id`, `id`))")
    }
}

val MIGRATION_14_15: Migration = object : Migration(14, 15) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // This is the table SettingsEntity maps: key as primary key, value required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
    }
}

val MIGRATION_15_16: Migration = object : Migration(15, 16) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Every column outside the key is nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channel_overrides` (`playlist_id` TEXT NOT NULL, `channel_id` TEXT NOT NULL, `name` TEXT, `group` TEXT, `streamUrl` TEXT, `epgId` TEXT, PRIMARY KEY(`playlist_id`, `channel_id`))")
    }
}

val MIGRATION_16_17: Migration = object : Migration(16, 17) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // One cached JSON payload per playlist, with the time it was cached.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channels_cache` (`playlist_id` TEXT NOT NULL, `jsonPayload` TEXT NOT NULL, `cachedAtMs` INTEGER NOT NULL, PRIMARY KEY(`playlist_id`))")
    }
}

val MIGRATION_17_18: Migration = object : Migration(17, 18) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The group's channel ids are kept as JSON text in one column, not as rows of their own.
        db.execSQL("CREATE TABLE IF NOT EXISTS `custom_groups` (`id` TEXT NOT NULL, `playlist_id` TEXT NOT NULL, `name` TEXT NOT NULL, `channelIdsJson` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    }
}

val MIGRATION_18_19: Migration = object : Migration(18, 19) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Same shape as channels_cache, one row per playlist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `epg_cache` (`playlist_id` TEXT NOT NULL, `jsonPayload` TEXT NOT NULL, `cachedAtMs` INTEGER NOT NULL, PRIMARY KEY(`playlist_id`))")
    }
}

val MIGRATION_19_20: Migration = object : Migration(19, 20) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `epg_favorite_programs` (`id` TEXT NOT NULL, `playlistId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `channelName` TEXT NOT NULL, `programTitle` TEXT NOT NULL, `start_ms` INTEGER NOT NULL, `end_ms` INTEGER NOT NULL, `added_at_ms` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    }
}

val MIGRATION_20_21: Migration = object : Migration(20, 21) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Only the key columns exist, so a row's presence is the whole record.
        db.execSQL("CREATE TABLE IF NOT EXISTS `locked_groups` (`playlist_id` TEXT NOT NULL, `group_name` TEXT NOT NULL, PRIMARY KEY(`playlist_id`, `group_name`))")
    }
}

val MIGRATION_21_22: Migration = object : Migration(21, 22) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Same two-column shape as locked_groups.
        db.execSQL("CREATE TABLE IF NOT EXISTS `kids_allowed_groups` (`playlist_id` TEXT NOT NULL, `group_name` TEXT NOT NULL, PRIMARY KEY(`playlist_id`, `group_name`))")
    }
}

val MIGRATION_22_23: Migration = object : Migration(22, 23) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `hidden_bouquets` (`playlist_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, `categoryName` TEXT NOT NULL, PRIMARY KEY(`playlist_id`, `category_id`))")
    }
}

val MIGRATION_23_24: Migration = object : Migration(23, 24) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // notified is an INTEGER flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS `epg_reminders` (`id` TEXT NOT NULL, `playlistId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `programTitle` TEXT NOT NULL, `start_ms` INTEGER NOT NULL, `notified` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    }
}

val MIGRATION_24_25: Migration = object : Migration(24, 25) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // enabled is an INTEGER flag; both time columns are snake_case here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `series_link_rules` (`id` TEXT NOT NULL, `playlistId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `channelName` TEXT NOT NULL, `titlePattern` TEXT NOT NULL, `paddingBeforeMin` INTEGER NOT NULL, `paddingAfterMin` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `created_at_ms` INTEGER NOT NULL, `updated_at_ms` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    }
}

val MIGRATION_25_26: Migration = object : Migration(25, 26) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Keyed by program_id, so there is at most one note per program id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `epg_program_notes` (`program_id` TEXT NOT NULL, `channelId` TEXT NOT NULL, `playlistId` TEXT NOT NULL, `programStartMs` INTEGER NOT NULL, `programTitle` TEXT NOT NULL, `noteText` TEXT NOT NULL, `updated_at_ms` INTEGER NOT NULL, PRIMARY KEY(`program_id`))")
    }
}

val MIGRATION_26_27: Migration = object : Migration(26, 27) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The creation column is camelCase createdAtMs while the update column is updated_at_ms,
        // and both spellings must stay.
        db.execSQL("CREATE TABLE IF NOT EXISTS `epg_keyword_alerts` (`id` TEXT NOT NULL, `keyword` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `createdAtMs` INTEGER NOT NULL, `updated_at_ms` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    }
}
