/*
 * Defines the database entry point, which hands out one query object per table group and supports
 * transactions through Transacter. Both Schema and the driver-taking invoke operator delegate to
 * schema and newInstance extensions on the ObnofenDatabase class.
 */
package com.obnofen.shared.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.obnofen.shared.db.shared.newInstance
import com.obnofen.shared.db.shared.schema

interface ObnofenDatabase : Transacter {
  val epgCacheQueries: EpgCacheQueries

  val favoriteQueries: FavoriteQueries

  val seriesLinkRuleQueries: SeriesLinkRuleQueries

  val scheduledRecordingQueries: ScheduledRecordingQueries

  val recordingQueries: RecordingQueries

  val appSettingQueries: AppSettingQueries

  companion object {
    val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = ObnofenDatabase::class.schema

    /**
     * Lets callers write ObnofenDatabase(driver) to get an instance.
     */
    operator fun invoke(driver: SqlDriver): ObnofenDatabase =
        ObnofenDatabase::class.newInstance(driver)
  }
}
