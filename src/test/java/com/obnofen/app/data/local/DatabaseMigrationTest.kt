/*
 * Builds a database by hand in the version 8 layout with raw SQLite and puts one playlist and one
 * favorite in it. It then opens the same file through Room with every migration from 8 to 27 and
 * checks that the rows survive, that the settings table works and that the stored version is 27.
 * The hand-written schema has to match what version 8 held, because the migrations run against it
 * and Room checks the migrated tables against the current entities.
 */
package com.obnofen.app.data.local

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DatabaseMigrationTest {
    @Test
    fun version8DatabaseUpgradesTo27AndKeepsItsRows() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Uses the same file name that Room opens below, so the builder finds this prepared file
        // instead of creating a new one. mkdirs makes the databases folder in case it is not there
        // yet.
        val file = app.getDatabasePath("obnofen.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            V8_SCHEMA.forEach(db::execSQL)
            // Ten values for the ten playlist columns in declared order; the last one is
            // optionsJson, holding an empty JSON object.
            db.execSQL(
                "INSERT INTO playlists VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf("p1", "Home", "M3U_URL", "http://127.0.0.1/list.m3u", "", "", "", "", "", "{}"),
            )
            // Columns in order: profile_id, channel_id, playlist_id, channelName, addedAt. The
            // profile "default" is the one getFavorites reads back below.
            db.execSQL("INSERT INTO favorites VALUES (?, ?, ?, ?, ?)", arrayOf<Any>("default", "c1", "p1", "One", 5L))
            // Marks the file as version 8 so that Room takes the migration path from 8. The use
            // block closes this connection before Room opens the file.
            db.version = 8
        }
        // The chain must cover every step from 8 to 27. With no destructive fallback set, any gap
        // leaves Room no path to 27 and opening fails.
        val database = Room.databaseBuilder(app, ObnofenDatabase::class.java, "obnofen.db")
            .addMigrations(
                MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13,
                MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16, MIGRATION_16_17, MIGRATION_17_18,
                MIGRATION_18_19, MIGRATION_19_20, MIGRATION_20_21, MIGRATION_21_22, MIGRATION_22_23,
                MIGRATION_23_24, MIGRATION_24_25, MIGRATION_25_26, MIGRATION_26_27,
            )
            .build()
        val dao = database.dao()
        assertEquals(listOf("Home"), dao.getPlaylists().map { it.name })
        assertEquals(listOf("c1"), dao.getFavorites("default").map { it.channelId })
        // The version 8 tables include no settings table, so a write and read here shows the
        // migrations created it.
        dao.upsertSetting(SettingsEntity("k", "v"))
        assertEquals("v", dao.getSetting("k")?.value)
        // The user_version Room leaves on the file after running the migrations.
        assertEquals(27, database.openHelper.readableDatabase.version)
        database.close()
    }

    private companion object {
        // The seven tables of version 8, as Room creates them for the first seven entities.
        val V8_SCHEMA = listOf(
            "CREATE TABLE IF NOT EXISTS `playlists` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT NOT NULL, `server` TEXT NOT NULL, `username` TEXT NOT NULL, `password` TEXT NOT NULL, `macAddress` TEXT NOT NULL, `epgUrl` TEXT NOT NULL, `optionsJson` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `profiles` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `avatarColor` INTEGER NOT NULL, `createdAtMs` INTEGER NOT NULL, `pinHash` TEXT, `best_score` INTEGER NOT NULL, `scroll_score` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `favorites` (`profile_id` TEXT NOT NULL, `channel_id` TEXT NOT NULL, `playlist_id` TEXT NOT NULL, `channelName` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`profile_id`, `playlist_id`, `channel_id`))",
            "CREATE TABLE IF NOT EXISTS `watch_history` (`id` TEXT NOT NULL, `profile_id` TEXT NOT NULL, `playlistId` TEXT NOT NULL, `channelId` TEXT, `contentId` TEXT, `contentType` TEXT NOT NULL, `title` TEXT NOT NULL, `watched_at_ms` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX IF NOT EXISTS `index_watch_history_profile_id` ON `watch_history` (`profile_id`)",
            "CREATE INDEX IF NOT EXISTS `index_watch_history_playlistId` ON `watch_history` (`playlistId`)",
            "CREATE INDEX IF NOT EXISTS `index_watch_history_watched_at_ms` ON `watch_history` (`watched_at_ms`)",
            "CREATE TABLE IF NOT EXISTS `recent_channels` (`playlist_id` TEXT NOT NULL, `channel_id` TEXT NOT NULL, `channel_name` TEXT NOT NULL, `watched_at_ms` INTEGER NOT NULL, PRIMARY KEY(`playlist_id`, `channel_id`))",
            "CREATE TABLE IF NOT EXISTS `playback_bookmarks` (`id` TEXT NOT NULL, `profile_id` TEXT NOT NULL, `mode` TEXT NOT NULL, `playlist_id` TEXT NOT NULL, `contentId` TEXT NOT NULL, `title` TEXT NOT NULL, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `channel_id` TEXT, `programStartMs` INTEGER, `saved_at_ms` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX IF NOT EXISTS `index_playback_bookmarks_profile_id_title` ON `playback_bookmarks` (`profile_id`, `title`)",
            "CREATE INDEX IF NOT EXISTS `index_playback_bookmarks_channel_id` ON `playback_bookmarks` (`channel_id`)",
            "CREATE INDEX IF NOT EXISTS `index_playback_bookmarks_playlist_id` ON `playback_bookmarks` (`playlist_id`)",
            "CREATE TABLE IF NOT EXISTS `watch_progress` (`playlist_id` TEXT NOT NULL, `content_id` TEXT NOT NULL, `contentType` TEXT NOT NULL, `title` TEXT NOT NULL, `positionMs` INTEGER NOT NULL, `duration_ms` INTEGER NOT NULL, `updated_at_ms` INTEGER NOT NULL, `is_finished` INTEGER NOT NULL, PRIMARY KEY(`playlist_id`, `content_id`))",
        )
    }
}
