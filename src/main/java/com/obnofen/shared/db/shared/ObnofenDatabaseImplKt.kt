@file:JvmName("ObnofenDatabaseImplKt")

package com.obnofen.shared.db.shared

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.obnofen.shared.db.ObnofenDatabase
import kotlin.reflect.KClass

/**
 * Exposes the schema through the ObnofenDatabase class reference, so callers never name the
 * internal implementation.
 */
internal val KClass<ObnofenDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = ObnofenDatabaseImpl.Schema

internal fun KClass<ObnofenDatabase>.newInstance(driver: SqlDriver):
    ObnofenDatabase = ObnofenDatabaseImpl(driver)
