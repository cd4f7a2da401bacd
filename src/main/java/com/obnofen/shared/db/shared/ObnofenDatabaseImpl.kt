/*
 * Builds the app's SQLDelight database: the nested Schema creates six tables and three indexes,
 * and the class gives one query object per table group over a single driver. TransacterImpl
 * supplies transaction handling on that same driver, so work done through any of the six query
 * properties shares its connection. Schema.create must run once, on an empty database, before
 * queries are issued. Its CREATE statements have no IF NOT EXISTS, so running it again on the same
 * database makes SQLite reject the first statement.
 */
package com.obnofen.shared.db.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.obnofen.shared.db.AppSettingQueries
import com.obnofen.shared.db.EpgCacheQueries
import com.obnofen.shared.db.FavoriteQueries
import com.obnofen.shared.db.ObnofenDatabase
import com.obnofen.shared.db.RecordingQueries
import com.obnofen.shared.db.ScheduledRecordingQueries
import com.obnofen.shared.db.SeriesLinkRuleQueries

/**
 * The driver is a plain constructor parameter, not a property. It goes to TransacterImpl and to
 * each query object at construction, so all of them share one driver.
 */
internal class ObnofenDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), ObnofenDatabase {
  /**
   * Typed with QueryResult.Value, so create and migrate complete synchronously and hand back
   * QueryResult.Unit directly.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    /**
     * SQLDelight drivers compare this number with the database's stored version to choose between
     * create and migrate. Raising it needs matching steps in migrate, which here does nothing.
     */
    public override val version: Long
      get() = 1

    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Each call passes a null identifier, so the driver keeps no cached statement for it, and 0
      // bind parameters. trimMargin removes everything up to and including each leading bar.
      driver.execute(null, """
          |CREATE TABLE app_setting (
          |  setting_key TEXT NOT NULL PRIMARY KEY,
          |  setting_value TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // The composite key (channel_id, start_ms) allows one program per channel per start time, so
      // a second row with the same pair conflicts. description and category default to an empty
      // string rather than NULL.
      driver.execute(null, """
          |CREATE TABLE epg_program (
          |  channel_id TEXT NOT NULL,
          |  title TEXT NOT NULL,
          |  start_ms INTEGER NOT NULL,
          |  stop_ms INTEGER NOT NULL,
          |  description TEXT NOT NULL DEFAULT '',
          |  category TEXT NOT NULL DEFAULT '',
          |  PRIMARY KEY (channel_id, start_ms)
          |)
          """.trimMargin(), 0)
      // Keyed on playlist and channel together, so one channel id can be a favorite in several
      // playlists but only once in each. added_at defaults to 0.
      driver.execute(null, """
          |CREATE TABLE favorite_channel (
          |  playlist_id TEXT NOT NULL,
          |  channel_id TEXT NOT NULL,
          |  channel_name TEXT NOT NULL DEFAULT '',
          |  added_at INTEGER NOT NULL DEFAULT 0,
          |  PRIMARY KEY (playlist_id, channel_id)
          |)
          """.trimMargin(), 0)
      // program_start_ms, program_end_ms, thumbnail_path, scheduled_recording_id and
      // series_link_rule_id are the only nullable columns. The two id links carry no foreign key,
      // so SQLite does not check that the rows they name exist.
      driver.execute(null, """
          |CREATE TABLE recording (
          |  id TEXT NOT NULL PRIMARY KEY,
          |  playlist_id TEXT NOT NULL,
          |  channel_id TEXT NOT NULL,
          |  channel_name TEXT NOT NULL,
          |  title TEXT NOT NULL,
          |  program_start_ms INTEGER,
          |  program_end_ms INTEGER,
          |  file_path TEXT NOT NULL,
          |  size_bytes INTEGER NOT NULL DEFAULT 0,
          |  duration_ms INTEGER NOT NULL DEFAULT 0,
          |  thumbnail_path TEXT,
          |  watch_progress_ms INTEGER NOT NULL DEFAULT 0,
          |  status TEXT NOT NULL,
          |  source TEXT NOT NULL,
          |  scheduled_recording_id TEXT,
          |  series_link_rule_id TEXT,
          |  created_at_ms INTEGER NOT NULL,
          |  updated_at_ms INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // Every column except series_link_rule_id is NOT NULL with no default, so each insert must
      // supply all of them, both padding values included.
      driver.execute(null, """
          |CREATE TABLE scheduled_recording (
          |  id TEXT NOT NULL PRIMARY KEY,
          |  playlist_id TEXT NOT NULL,
          |  channel_id TEXT NOT NULL,
          |  channel_name TEXT NOT NULL,
          |  stream_url TEXT NOT NULL,
          |  title TEXT NOT NULL,
          |  start_ms INTEGER NOT NULL,
          |  end_ms INTEGER NOT NULL,
          |  repeat_type TEXT NOT NULL,
          |  padding_before_min INTEGER NOT NULL,
          |  padding_after_min INTEGER NOT NULL,
          |  created_at_ms INTEGER NOT NULL,
          |  series_link_rule_id TEXT
          |)
          """.trimMargin(), 0)
      // enabled is an INTEGER flag defaulting to 1, since SQLite has no boolean column type.
      driver.execute(null, """
          |CREATE TABLE series_link_rule (
          |  id TEXT NOT NULL PRIMARY KEY,
          |  playlist_id TEXT NOT NULL,
          |  channel_id TEXT NOT NULL,
          |  channel_name TEXT NOT NULL,
          |  title_pattern TEXT NOT NULL,
          |  padding_before_min INTEGER NOT NULL,
          |  padding_after_min INTEGER NOT NULL,
          |  enabled INTEGER NOT NULL DEFAULT 1,
          |  created_at_ms INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // A descending index on updated_at_ms serves newest-first ordering of recordings. The next
      // index serves lookups by channel_id.
      driver.execute(null, "CREATE INDEX recording_updated_at ON recording(updated_at_ms DESC)",
          0)
      driver.execute(null, "CREATE INDEX recording_channel ON recording(channel_id)", 0)
      // Lets range or ordered reads by start_ms use the index instead of scanning the whole table.
      driver.execute(null, "CREATE INDEX scheduled_recording_start ON scheduled_recording(start_ms)",
          0)
      return QueryResult.Unit
    }

    /**
     * Ignores oldVersion, newVersion and callbacks and executes nothing, so a database stored at
     * any version keeps its tables unchanged.
     */
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }

  /**
   * Each query object is built eagerly, once, when the database is constructed.
   */
  public override val appSettingQueries: AppSettingQueries = AppSettingQueries(driver)

  public override val epgCacheQueries: EpgCacheQueries = EpgCacheQueries(driver)

  public override val favoriteQueries: FavoriteQueries = FavoriteQueries(driver)

  public override val recordingQueries: RecordingQueries = RecordingQueries(driver)

  public override val scheduledRecordingQueries: ScheduledRecordingQueries = ScheduledRecordingQueries(driver)

  public override val seriesLinkRuleQueries: SeriesLinkRuleQueries = SeriesLinkRuleQueries(driver)
}
