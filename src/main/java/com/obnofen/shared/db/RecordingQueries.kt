/*
 * Reads and writes rows of the recording table through a SqlDriver, either as a caller-supplied
 * type or as Recording objects. Each select maps cursor columns 0 to 17 in the same fixed order,
 * and each mapper-free overload forwards to its generic twin with a lambda that builds a
 * Recording. Writes run one statement and then notify listeners of the "recording" table. Every
 * Query returned here listens to that same table, so an observed Query is re-run after any insert,
 * progress update or delete made through this class.
 */
package com.obnofen.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Inherits transaction support and notifyQueries from TransacterImpl, and keeps the driver for
 * both statements and listener registration.
 */
public class RecordingQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Maps columns by position: a non-null column read back as SQL NULL makes its !! throw a
   * NullPointerException. Columns 5, 6, 10, 14 and 15 are passed through as nullable. The result
   * lists rows with the largest updated_at_ms first, and an empty table gives an empty list.
   */
  public fun <T : Any> selectAllRecordings(mapper: (
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    title: String,
    program_start_ms: Long?,
    program_end_ms: Long?,
    file_path: String,
    size_bytes: Long,
    duration_ms: Long,
    thumbnail_path: String?,
    watch_progress_ms: Long,
    status: String,
    source: String,
    scheduled_recording_id: String?,
    series_link_rule_id: String?,
    created_at_ms: Long,
    updated_at_ms: Long,
  ) -> T): Query<T> = Query(1151778561, arrayOf("recording"), driver, "Recording.sq",
      "selectAllRecordings",
      "SELECT recording.id, recording.playlist_id, recording.channel_id, recording.channel_name, recording.title, recording.program_start_ms, recording.program_end_ms, recording.file_path, recording.size_bytes, recording.duration_ms, recording.thumbnail_path, recording.watch_progress_ms, recording.status, recording.source, recording.scheduled_recording_id, recording.series_link_rule_id, recording.created_at_ms, recording.updated_at_ms FROM recording ORDER BY updated_at_ms DESC"
      ) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getLong(17)!!
    )
  }

  /**
   * Passes each column straight into Recording in the same order, so a change to the column order
   * must be made in both places.
   */
  public fun selectAllRecordings(): Query<Recording> = selectAllRecordings { id, playlist_id,
      channel_id, channel_name, title, program_start_ms, program_end_ms, file_path, size_bytes,
      duration_ms, thumbnail_path, watch_progress_ms, status, source, scheduled_recording_id,
      series_link_rule_id, created_at_ms, updated_at_ms ->
    Recording(
      id,
      playlist_id,
      channel_id,
      channel_name,
      title,
      program_start_ms,
      program_end_ms,
      file_path,
      size_bytes,
      duration_ms,
      thumbnail_path,
      watch_progress_ms,
      status,
      source,
      scheduled_recording_id,
      series_link_rule_id,
      created_at_ms,
      updated_at_ms
    )
  }

  /**
   * Needs its own Query subclass because the id has to be bound each time the query runs, and
   * LIMIT 1 yields zero or one row.
   */
  public fun <T : Any> selectRecordingById(id: String, mapper: (
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    title: String,
    program_start_ms: Long?,
    program_end_ms: Long?,
    file_path: String,
    size_bytes: Long,
    duration_ms: Long,
    thumbnail_path: String?,
    watch_progress_ms: Long,
    status: String,
    source: String,
    scheduled_recording_id: String?,
    series_link_rule_id: String?,
    created_at_ms: Long,
    updated_at_ms: Long,
  ) -> T): Query<T> = SelectRecordingByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getLong(17)!!
    )
  }

  /**
   * The lambda parameter is named id_ so that it does not shadow the function's id argument; the
   * row's own id value is what goes into Recording.
   */
  public fun selectRecordingById(id: String): Query<Recording> = selectRecordingById(id) { id_,
      playlist_id, channel_id, channel_name, title, program_start_ms, program_end_ms, file_path,
      size_bytes, duration_ms, thumbnail_path, watch_progress_ms, status, source,
      scheduled_recording_id, series_link_rule_id, created_at_ms, updated_at_ms ->
    Recording(
      id_,
      playlist_id,
      channel_id,
      channel_name,
      title,
      program_start_ms,
      program_end_ms,
      file_path,
      size_bytes,
      duration_ms,
      thumbnail_path,
      watch_progress_ms,
      status,
      source,
      scheduled_recording_id,
      series_link_rule_id,
      created_at_ms,
      updated_at_ms
    )
  }

  /**
   * Looks up a row by file_path with LIMIT 1 and no ORDER BY, so if several rows share a path,
   * SQLite decides which one comes back.
   */
  public fun <T : Any> selectRecordingByPath(file_path: String, mapper: (
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    title: String,
    program_start_ms: Long?,
    program_end_ms: Long?,
    file_path: String,
    size_bytes: Long,
    duration_ms: Long,
    thumbnail_path: String?,
    watch_progress_ms: Long,
    status: String,
    source: String,
    scheduled_recording_id: String?,
    series_link_rule_id: String?,
    created_at_ms: Long,
    updated_at_ms: Long,
  ) -> T): Query<T> = SelectRecordingByPathQuery(file_path) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getLong(17)!!
    )
  }

  /**
   * file_path_ keeps the row value apart from the file_path argument; Recording receives the value
   * read from the row.
   */
  public fun selectRecordingByPath(file_path: String): Query<Recording> =
      selectRecordingByPath(file_path) { id, playlist_id, channel_id, channel_name, title,
      program_start_ms, program_end_ms, file_path_, size_bytes, duration_ms, thumbnail_path,
      watch_progress_ms, status, source, scheduled_recording_id, series_link_rule_id,
      created_at_ms, updated_at_ms ->
    Recording(
      id,
      playlist_id,
      channel_id,
      channel_name,
      title,
      program_start_ms,
      program_end_ms,
      file_path_,
      size_bytes,
      duration_ms,
      thumbnail_path,
      watch_progress_ms,
      status,
      source,
      scheduled_recording_id,
      series_link_rule_id,
      created_at_ms,
      updated_at_ms
    )
  }

  /**
   * Writes a full row, so every column must be supplied even when a caller only wants to change a
   * few of them.
   */
  public fun insertRecording(
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    title: String,
    program_start_ms: Long?,
    program_end_ms: Long?,
    file_path: String,
    size_bytes: Long,
    duration_ms: Long,
    thumbnail_path: String?,
    watch_progress_ms: Long,
    status: String,
    source: String,
    scheduled_recording_id: String?,
    series_link_rule_id: String?,
    created_at_ms: Long,
    updated_at_ms: Long,
  ) {
    // Under SQLite's INSERT OR REPLACE, a row that conflicts on a primary or unique key is deleted
    // and the new row is inserted, so this works as an upsert. The 18 must match the number of
    // placeholders.
    driver.execute(-1462849102, """
        |INSERT OR REPLACE INTO recording(
        |  id, playlist_id, channel_id, channel_name, title,
        |  program_start_ms, program_end_ms, file_path, size_bytes, duration_ms,
        |  thumbnail_path, watch_progress_ms, status, source,
        |  scheduled_recording_id, series_link_rule_id, created_at_ms, updated_at_ms
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 18) {
          // Bind indexes are zero-based and follow the column list of the statement in order.
          // Moving one column means shifting every index after it.
          bindString(0, id)
          bindString(1, playlist_id)
          bindString(2, channel_id)
          bindString(3, channel_name)
          bindString(4, title)
          // A null program time is bound as SQL NULL, just as the nullable string columns are
          // below.
          bindLong(5, program_start_ms)
          bindLong(6, program_end_ms)
          bindString(7, file_path)
          bindLong(8, size_bytes)
          bindLong(9, duration_ms)
          bindString(10, thumbnail_path)
          bindLong(11, watch_progress_ms)
          bindString(12, status)
          bindString(13, source)
          bindString(14, scheduled_recording_id)
          bindString(15, series_link_rule_id)
          bindLong(16, created_at_ms)
          bindLong(17, updated_at_ms)
        }
    // Notification happens after the statement, so listening queries re-read data that already
    // contains the new row.
    notifyQueries(-1462849102) { emit ->
      emit("recording")
    }
  }

  /**
   * The parameters follow the placeholder order in the SQL: progress, then timestamp, then id.
   */
  public fun updateRecordingProgress(
    watch_progress_ms: Long,
    updated_at_ms: Long,
    id: String,
  ) {
    // Because selectAllRecordings sorts by updated_at_ms descending, passing a newer timestamp
    // here moves the row to the top of that list. An unknown id changes no rows.
    driver.execute(1845195247,
        """UPDATE recording SET watch_progress_ms = ?, updated_at_ms = ? WHERE id = ?""", 3) {
          bindLong(0, watch_progress_ms)
          bindLong(1, updated_at_ms)
          bindString(2, id)
        }
    // Listeners are notified even when no row matched the id.
    notifyQueries(1845195247) { emit ->
      emit("recording")
    }
  }

  /**
   * Deleting an id that does not exist is not an error; the statement just affects zero rows.
   */
  public fun deleteRecording(id: String) {
    driver.execute(1252007680, """DELETE FROM recording WHERE id = ?""", 1) {
          bindString(0, id)
        }
    notifyQueries(1252007680) { emit ->
      emit("recording")
    }
  }

  public fun deleteRecordingByPath(file_path: String) {
    // Unlike the LIMIT 1 lookup by path, this removes every row with the given file_path.
    driver.execute(725331004, """DELETE FROM recording WHERE file_path = ?""", 1) {
          bindString(0, file_path)
        }
    // Queries are notified whatever the number of deleted rows.
    notifyQueries(725331004) { emit ->
      emit("recording")
    }
  }

  /**
   * The id is stored in the Query, so each re-execution after a table notification binds that same
   * id again.
   */
  private inner class SelectRecordingByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the "recording" table name, which is the name every write in this class emits,
     * so any write triggers this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("recording", listener = listener)
    }

    /**
     * Must use the same table name as addListener, or the listener stays registered with the
     * driver.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("recording", listener = listener)
    }

    /**
     * Runs the SQL afresh each time it is called. The trailing 1 is the number of parameters bound
     * in the block below.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(16837441,
        """
        |SELECT recording.id, recording.playlist_id, recording.channel_id, recording.channel_name, recording.title, recording.program_start_ms, recording.program_end_ms, recording.file_path, recording.size_bytes, recording.duration_ms, recording.thumbnail_path, recording.watch_progress_ms, recording.status, recording.source, recording.scheduled_recording_id, recording.series_link_rule_id, recording.created_at_ms, recording.updated_at_ms FROM recording WHERE id = ? LIMIT 1
        """.trimMargin(), mapper, 1) {
      // Zero-based index of the single placeholder in the WHERE clause.
      bindString(0, id)
    }

    /**
     * Gives a readable label naming the source file and the query.
     */
    override fun toString(): String = "Recording.sq:selectRecordingById"
  }

  /**
   * Mirrors SelectRecordingByIdQuery and keeps file_path for rebinding on each execution.
   */
  private inner class SelectRecordingByPathQuery<out T : Any>(
    public val file_path: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Any write to the recording table re-runs this lookup, not just writes that touch this path.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("recording", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("recording", listener = listener)
    }

    /**
     * LIMIT 1 lets SQLite stop after the first matching row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-998879029,
        """
        |SELECT recording.id, recording.playlist_id, recording.channel_id, recording.channel_name, recording.title, recording.program_start_ms, recording.program_end_ms, recording.file_path, recording.size_bytes, recording.duration_ms, recording.thumbnail_path, recording.watch_progress_ms, recording.status, recording.source, recording.scheduled_recording_id, recording.series_link_rule_id, recording.created_at_ms, recording.updated_at_ms FROM recording WHERE file_path = ? LIMIT 1
        """.trimMargin(), mapper, 1) {
      // Binds the stored path, not a value read at call time.
      bindString(0, file_path)
    }

    /**
     * Label shown when the Query is printed.
     */
    override fun toString(): String = "Recording.sq:selectRecordingByPath"
  }
}
