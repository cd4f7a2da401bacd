/*
 * Reads and writes key/value pairs in the app_setting table through a SQLDelight driver. Each read
 * returns a Query that attaches its listeners to the app_setting table. Each write runs its
 * statement and then calls notifyQueries for that table with the same identifier, so any listening
 * query is told to re-run. selectSetting binds its key through a private Query subclass, while
 * selectAllSettings maps every row through a caller's mapper or into App_setting.
 */
package com.obnofen.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class AppSettingQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Only the value column is read, and the !! throws if a stored value is NULL; a key with no row
   * yields an empty result.
   */
  public fun selectSetting(setting_key: String): Query<String> = SelectSettingQuery(setting_key)
      { cursor ->
    cursor.getString(0)!!
  }

  /**
   * The mapper gets column 0 as the key and column 1 as the value, matching the order in the
   * SELECT.
   */
  public fun <T : Any> selectAllSettings(mapper: (setting_key: String, setting_value: String) -> T):
      Query<T> = Query(775306418, arrayOf("app_setting"), driver, "AppSetting.sq",
      "selectAllSettings",
      "SELECT app_setting.setting_key, app_setting.setting_value FROM app_setting") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun selectAllSettings(): Query<App_setting> = selectAllSettings { setting_key,
      setting_value ->
    App_setting(
      setting_key,
      setting_value
    )
  }

  /**
   * With INSERT OR REPLACE, a row that clashes on a uniqueness constraint is removed before the
   * new row goes in.
   */
  public fun upsertSetting(setting_key: String, setting_value: String) {
    driver.execute(-1378908789, """
        |INSERT OR REPLACE INTO app_setting(setting_key, setting_value)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(0, setting_key)
          bindString(1, setting_value)
        }
    // Runs after the write, so listeners on app_setting see the new row when they re-query.
    notifyQueries(-1378908789) { emit ->
      emit("app_setting")
    }
  }

  /**
   * Deleting a key that has no row changes nothing, but listeners are still notified.
   */
  public fun deleteSetting(setting_key: String) {
    driver.execute(-2104470129, """DELETE FROM app_setting WHERE setting_key = ?""", 1) {
          bindString(0, setting_key)
        }
    notifyQueries(-2104470129) { emit ->
      emit("app_setting")
    }
  }

  /**
   * Keeps the key so each execute binds it again, and listens on the whole table, so a write to
   * any key re-triggers it.
   */
  private inner class SelectSettingQuery<out T : Any>(
    public val setting_key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("app_setting", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("app_setting", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1176241890, """SELECT setting_value FROM app_setting WHERE setting_key = ?""",
        mapper, 1) {
      bindString(0, setting_key)
    }

    override fun toString(): String = "AppSetting.sq:selectSetting"
  }
}
