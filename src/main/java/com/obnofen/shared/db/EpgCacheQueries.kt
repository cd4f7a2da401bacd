/*
 * Caches program guide entries in the epg_program table through a SQLDelight driver. There are two
 * reads, one over every channel and one filtered by channel_id. Both order rows by start_ms
 * ascending and map the six columns, in the same order, either through a caller's mapper or into
 * Epg_program. The writes either clear the whole table or insert one row. Each write then notifies
 * listeners on epg_program, so queries built here that are being observed re-run.
 */
package com.obnofen.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class EpgCacheQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns arrive in SELECT order: indices 0 and 1 are channel_id and title, 2 and 3 are the Long
   * times read with getLong, and 4 and 5 are description and category. A NULL in any column makes
   * the !! throw.
   */
  public fun <T : Any> selectAllEpg(mapper: (
    channel_id: String,
    title: String,
    start_ms: Long,
    stop_ms: Long,
    description: String,
    category: String,
  ) -> T): Query<T> = Query(-1933489596, arrayOf("epg_program"), driver, "EpgCache.sq",
      "selectAllEpg",
      "SELECT epg_program.channel_id, epg_program.title, epg_program.start_ms, epg_program.stop_ms, epg_program.description, epg_program.category FROM epg_program ORDER BY start_ms ASC")
      { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!
    )
  }

  public fun selectAllEpg(): Query<Epg_program> = selectAllEpg { channel_id, title, start_ms,
      stop_ms, description, category ->
    Epg_program(
      channel_id,
      title,
      start_ms,
      stop_ms,
      description,
      category
    )
  }

  public fun <T : Any> selectEpgForChannel(channel_id: String, mapper: (
    channel_id: String,
    title: String,
    start_ms: Long,
    stop_ms: Long,
    description: String,
    category: String,
  ) -> T): Query<T> = SelectEpgForChannelQuery(channel_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * The lambda's first parameter is named channel_id_ because channel_id already names the
   * function parameter that is bound into the WHERE clause.
   */
  public fun selectEpgForChannel(channel_id: String): Query<Epg_program> =
      selectEpgForChannel(channel_id) { channel_id_, title, start_ms, stop_ms, description, category ->
    Epg_program(
      channel_id_,
      title,
      start_ms,
      stop_ms,
      description,
      category
    )
  }

  /**
   * One statement with no bound parameters clears the entries of every channel, and listeners are
   * then notified once.
   */
  public fun deleteAllEpg() {
    driver.execute(-439411789, """DELETE FROM epg_program""", 0)
    notifyQueries(-439411789) { emit ->
      emit("epg_program")
    }
  }

  /**
   * start_ms and stop_ms are stored exactly as given, with no ordering check, and INSERT OR
   * REPLACE swaps out any row that clashes on a uniqueness constraint.
   */
  public fun insertEpgProgram(
    channel_id: String,
    title: String,
    start_ms: Long,
    stop_ms: Long,
    description: String,
    category: String,
  ) {
    driver.execute(-1190596274, """
        |INSERT OR REPLACE INTO epg_program(channel_id, title, start_ms, stop_ms, description, category)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          // Bind indices are zero-based and follow the column list in the INSERT, so a change in
          // column order must be made here as well.
          bindString(0, channel_id)
          bindString(1, title)
          bindLong(2, start_ms)
          bindLong(3, stop_ms)
          bindString(4, description)
          bindString(5, category)
        }
    notifyQueries(-1190596274) { emit ->
      emit("epg_program")
    }
  }

  /**
   * Keeps channel_id for binding on every execute. The listener is attached to the whole table, so
   * an insert for any channel re-triggers this query.
   */
  private inner class SelectEpgForChannelQuery<out T : Any>(
    public val channel_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("epg_program", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("epg_program", listener = listener)
    }

    /**
     * The column list matches selectAllEpg, so the same index-based mapping fits. Rows are
     * filtered by channel and then sorted by start time.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-851929203, """SELECT epg_program.channel_id, epg_program.title, epg_program.start_ms, epg_program.stop_ms, epg_program.description, epg_program.category FROM epg_program WHERE channel_id = ? ORDER BY start_ms ASC""",
        mapper, 1) {
      bindString(0, channel_id)
    }

    override fun toString(): String = "EpgCache.sq:selectEpgForChannel"
  }
}
