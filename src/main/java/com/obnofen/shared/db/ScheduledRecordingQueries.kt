/*
 * Reads, upserts and deletes rows of the scheduled_recording table through a SqlDriver. Each
 * select comes in two forms: a generic one that takes a column-by-column mapper, and an overload
 * that builds Scheduled_recording. Cursor columns are read by position, so the SELECT column order
 * must match the mapper's argument order. Writes run their statement and then notify listeners on
 * the scheduled_recording table, so live queries from either select re-run.
 */
package com.obnofen.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * TransacterImpl supplies the driver and the notifyQueries call used by the write methods.
 */
public class ScheduledRecordingQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows come back ordered by start_ms ascending, so the earliest scheduled start is first; rows
   * with equal start_ms have no fixed order. Every column except series_link_rule_id is read with
   * !!, so a NULL in any other column throws while the row is being mapped.
   */
  public fun <T : Any> selectAllScheduledRecordings(mapper: (
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    stream_url: String,
    title: String,
    start_ms: Long,
    end_ms: Long,
    repeat_type: String,
    padding_before_min: Long,
    padding_after_min: Long,
    created_at_ms: Long,
    series_link_rule_id: String?,
  ) -> T): Query<T> = Query(-1109801195, arrayOf("scheduled_recording"), driver, "ScheduledRecording.sq",
      "selectAllScheduledRecordings", """
  |SELECT scheduled_recording.id, scheduled_recording.playlist_id, scheduled_recording.channel_id, scheduled_recording.channel_name, scheduled_recording.stream_url, scheduled_recording.title, scheduled_recording.start_ms, scheduled_recording.end_ms, scheduled_recording.repeat_type, scheduled_recording.padding_before_min, scheduled_recording.padding_after_min, scheduled_recording.created_at_ms, scheduled_recording.series_link_rule_id FROM scheduled_recording ORDER BY start_ms ASC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getString(12)
    )
  }

  /**
   * Passes the columns into Scheduled_recording in declaration order.
   */
  public fun selectAllScheduledRecordings(): Query<Scheduled_recording> = selectAllScheduledRecordings { id, playlist_id, channel_id, channel_name, stream_url, title, start_ms, end_ms, repeat_type, padding_before_min, padding_after_min, created_at_ms, series_link_rule_id ->
    Scheduled_recording(
      id,
      playlist_id,
      channel_id,
      channel_name,
      stream_url,
      title,
      start_ms,
      end_ms,
      repeat_type,
      padding_before_min,
      padding_after_min,
      created_at_ms,
      series_link_rule_id
    )
  }

  /**
   * The SQL ends in LIMIT 1, so at most one row is returned; an unknown id gives an empty result
   * rather than an error.
   */
  public fun <T : Any> selectScheduledRecordingById(id: String, mapper: (
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    stream_url: String,
    title: String,
    start_ms: Long,
    end_ms: Long,
    repeat_type: String,
    padding_before_min: Long,
    padding_after_min: Long,
    created_at_ms: Long,
    series_link_rule_id: String?,
  ) -> T): Query<T> = SelectScheduledRecordingByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getString(12)
    )
  }

  /**
   * The lambda names its first parameter id_ so that it does not shadow the id argument; the row's
   * own id fills the result.
   */
  public fun selectScheduledRecordingById(id: String): Query<Scheduled_recording> =
      selectScheduledRecordingById(id) { id_, playlist_id, channel_id, channel_name, stream_url,
      title, start_ms, end_ms, repeat_type, padding_before_min, padding_after_min, created_at_ms,
      series_link_rule_id ->
    Scheduled_recording(
      id_,
      playlist_id,
      channel_id,
      channel_name,
      stream_url,
      title,
      start_ms,
      end_ms,
      repeat_type,
      padding_before_min,
      padding_after_min,
      created_at_ms,
      series_link_rule_id
    )
  }

  /**
   * With INSERT OR REPLACE, a row that conflicts on a unique or primary key is replaced instead of
   * making the insert fail, so saving an existing id overwrites it.
   */
  public fun insertScheduledRecording(
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    stream_url: String,
    title: String,
    start_ms: Long,
    end_ms: Long,
    repeat_type: String,
    padding_before_min: Long,
    padding_after_min: Long,
    created_at_ms: Long,
    series_link_rule_id: String?,
  ) {
    // The trailing 13 is the parameter count and must equal both the number of placeholders and
    // the number of binds below.
    driver.execute(-1231216376, """
        |INSERT OR REPLACE INTO scheduled_recording(
        |  id, playlist_id, channel_id, channel_name, stream_url, title,
        |  start_ms, end_ms, repeat_type, padding_before_min, padding_after_min,
        |  created_at_ms, series_link_rule_id
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 13) {
          bindString(0, id)
          bindString(1, playlist_id)
          bindString(2, channel_id)
          bindString(3, channel_name)
          bindString(4, stream_url)
          bindString(5, title)
          bindLong(6, start_ms)
          bindLong(7, end_ms)
          bindString(8, repeat_type)
          bindLong(9, padding_before_min)
          bindLong(10, padding_after_min)
          bindLong(11, created_at_ms)
          // A null series_link_rule_id binds SQL NULL.
          bindString(12, series_link_rule_id)
        }
    // Notification runs after the statement, so listening queries re-read the changed table.
    notifyQueries(-1231216376) { emit ->
      emit("scheduled_recording")
    }
  }

  /**
   * Deleting an id that does not exist changes no rows but still notifies listeners.
   */
  public fun deleteScheduledRecording(id: String) {
    driver.execute(1131858810, """DELETE FROM scheduled_recording WHERE id = ?""", 1) {
          bindString(0, id)
        }
    notifyQueries(1131858810) { emit ->
      emit("scheduled_recording")
    }
  }

  /**
   * Listeners attach by table name, so any write to scheduled_recording re-triggers this query,
   * not only writes to this id.
   */
  private inner class SelectScheduledRecordingByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("scheduled_recording", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("scheduled_recording", listener = listener)
    }

    /**
     * Runs fresh on each call, binding id to the single placeholder.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2063779075, """
    |SELECT scheduled_recording.id, scheduled_recording.playlist_id, scheduled_recording.channel_id, scheduled_recording.channel_name, scheduled_recording.stream_url, scheduled_recording.title, scheduled_recording.start_ms, scheduled_recording.end_ms, scheduled_recording.repeat_type, scheduled_recording.padding_before_min, scheduled_recording.padding_after_min, scheduled_recording.created_at_ms, scheduled_recording.series_link_rule_id FROM scheduled_recording WHERE id = ? LIMIT 1
    """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "ScheduledRecording.sq:selectScheduledRecordingById"
  }
}
