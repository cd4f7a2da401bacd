/*
 * Gives read and write access to the series_link_rule table through a SqlDriver. Each of the three
 * reads comes in two forms: a generic one that takes a mapper over the nine columns, and a shorter
 * one that builds Series_link_rule rows. Reads return Query objects that run against the driver
 * only when executed. Insert, delete and the enabled toggle run right away, then notify listeners
 * registered under "series_link_rule", so live queries over that table re-run.
 */
package com.obnofen.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class SeriesLinkRuleQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows come newest first by created_at_ms. Cursor indexes 0 to 8 follow the SELECT column order,
   * and each !! throws if that column comes back NULL.
   */
  public fun <T : Any> selectAllSeriesLinkRules(mapper: (
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    title_pattern: String,
    padding_before_min: Long,
    padding_after_min: Long,
    enabled: Long,
    created_at_ms: Long,
  ) -> T): Query<T> = Query(253_649_973, arrayOf("series_link_rule"), driver, "SeriesLinkRule.sq",
      "selectAllSeriesLinkRules", "SELECT series_link_rule.id, series_link_rule.playlist_id, series_link_rule.channel_id, series_link_rule.channel_name, series_link_rule.title_pattern, series_link_rule.padding_before_min, series_link_rule.padding_after_min, series_link_rule.enabled, series_link_rule.created_at_ms FROM series_link_rule ORDER BY created_at_ms DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  /**
   * Passes each column straight into the row constructor in declaration order.
   */
  public fun selectAllSeriesLinkRules(): Query<Series_link_rule> = selectAllSeriesLinkRules { id,
      playlist_id, channel_id, channel_name, title_pattern, padding_before_min, padding_after_min,
      enabled, created_at_ms ->
    Series_link_rule(
      id,
      playlist_id,
      channel_id,
      channel_name,
      title_pattern,
      padding_before_min,
      padding_after_min,
      enabled,
      created_at_ms
    )
  }

  /**
   * Filters on enabled = 1 exactly, so a row stored with enabled 2 is excluded even though that
   * value is nonzero.
   */
  public fun <T : Any> selectEnabledSeriesLinkRules(mapper: (
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    title_pattern: String,
    padding_before_min: Long,
    padding_after_min: Long,
    enabled: Long,
    created_at_ms: Long,
  ) -> T): Query<T> = Query(1_014_466_197, arrayOf("series_link_rule"), driver, "SeriesLinkRule.sq",
      "selectEnabledSeriesLinkRules", "SELECT series_link_rule.id, series_link_rule.playlist_id, series_link_rule.channel_id, series_link_rule.channel_name, series_link_rule.title_pattern, series_link_rule.padding_before_min, series_link_rule.padding_after_min, series_link_rule.enabled, series_link_rule.created_at_ms FROM series_link_rule WHERE enabled = 1 ORDER BY created_at_ms DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  public fun selectEnabledSeriesLinkRules(): Query<Series_link_rule> = selectEnabledSeriesLinkRules {
      id, playlist_id, channel_id, channel_name, title_pattern, padding_before_min,
      padding_after_min, enabled, created_at_ms ->
    Series_link_rule(
      id,
      playlist_id,
      channel_id,
      channel_name,
      title_pattern,
      padding_before_min,
      padding_after_min,
      enabled,
      created_at_ms
    )
  }

  /**
   * Uses a dedicated Query subclass because the id must be bound each time the query executes. The
   * nine-column mapping matches the other reads.
   */
  public fun <T : Any> selectSeriesLinkRuleById(id: String, mapper: (
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    title_pattern: String,
    padding_before_min: Long,
    padding_after_min: Long,
    enabled: Long,
    created_at_ms: Long,
  ) -> T): Query<T> = SelectSeriesLinkRuleByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  /**
   * The first lambda parameter is named id_ so it stays distinct from the method's id argument.
   */
  public fun selectSeriesLinkRuleById(id: String): Query<Series_link_rule> =
      selectSeriesLinkRuleById(id) { id_, playlist_id, channel_id, channel_name, title_pattern,
      padding_before_min, padding_after_min, enabled, created_at_ms ->
    Series_link_rule(
      id_,
      playlist_id,
      channel_id,
      channel_name,
      title_pattern,
      padding_before_min,
      padding_after_min,
      enabled,
      created_at_ms
    )
  }

  public fun insertSeriesLinkRule(
    id: String,
    playlist_id: String,
    channel_id: String,
    channel_name: String,
    title_pattern: String,
    padding_before_min: Long,
    padding_after_min: Long,
    enabled: Long,
    created_at_ms: Long,
  ) {
    // With INSERT OR REPLACE, an existing id has its whole row replaced rather than causing a
    // failure. The supplied created_at_ms is written as well, so a replaced rule can move in the
    // created_at_ms ordering. The 9 is the parameter count and must match the binds below.
    driver.execute(100_823_130, """
        |INSERT OR REPLACE INTO series_link_rule(
        |  id, playlist_id, channel_id, channel_name, title_pattern,
        |  padding_before_min, padding_after_min, enabled, created_at_ms
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          // Bind indexes are zero-based and follow the column list order.
          bindString(0, id)
          bindString(1, playlist_id)
          bindString(2, channel_id)
          bindString(3, channel_name)
          bindString(4, title_pattern)
          bindLong(5, padding_before_min)
          bindLong(6, padding_after_min)
          bindLong(7, enabled)
          bindLong(8, created_at_ms)
        }
    // Runs after the write so that queries listening on series_link_rule re-execute and see the
    // new row.
    notifyQueries(100_823_130) { emit -> emit("series_link_rule") }
  }

  public fun deleteSeriesLinkRule(id: String) {
    // If no row has this id, the statement affects no rows, and listeners are still notified
    // afterwards.
    driver.execute(1_680_286_668, """DELETE FROM series_link_rule WHERE id = ?""", 1) {
          bindString(0, id)
        }
    notifyQueries(1_680_286_668) { emit -> emit("series_link_rule") }
  }

  /**
   * Arguments are enabled first, then id, matching the placeholder order in the statement.
   */
  public fun updateSeriesLinkRuleEnabled(enabled: Long, id: String) {
    driver.execute(1_459_842_423, """UPDATE series_link_rule SET enabled = ? WHERE id = ?""", 2) {
          bindLong(0, enabled)
          bindString(1, id)
        }
    notifyQueries(1_459_842_423) { emit -> emit("series_link_rule") }
  }

  /**
   * Holds the id to bind. Listeners attach to the driver under the table name, which is the key
   * the write methods notify.
   */
  private inner class SelectSeriesLinkRuleByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("series_link_rule", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("series_link_rule", listener = listener)
    }

    /**
     * LIMIT 1 yields at most one row, and an unknown id yields an empty result.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_619_790_543, """
    |SELECT series_link_rule.id, series_link_rule.playlist_id, series_link_rule.channel_id, series_link_rule.channel_name, series_link_rule.title_pattern, series_link_rule.padding_before_min, series_link_rule.padding_after_min, series_link_rule.enabled, series_link_rule.created_at_ms FROM series_link_rule WHERE id = ? LIMIT 1
    """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    /**
     * Label naming the source file and query, used when the query is printed.
     */
    override fun toString(): String = "SeriesLinkRule.sq:selectSeriesLinkRuleById"
  }
}
