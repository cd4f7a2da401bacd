/*
 * Reads and writes rows of the favorite_channel table through the SqlDriver passed to the
 * constructor. Read methods return Query objects that run their SQL only when executed and map
 * each cursor row either through a caller's mapper or into Favorite_channel. The parameterised
 * reads are inner classes that bind their arguments at execution time and register listeners on
 * the favorite_channel table. Each write runs one statement, then calls notifyQueries with that
 * table name so registered listeners learn the data changed. Both list queries return rows newest
 * first by added_at.
 */
package com.obnofen.shared.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class FavoriteQueries(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * Cursor columns 0 to 3 follow the SELECT's column order; each !! throws if that column is
     * NULL.
     */
    public fun <T : Any> selectAllFavorites(mapper: (
            playlist_id: String,
            channel_id: String,
            channel_name: String,
            added_at: Long,
        ) -> T): Query<T> = Query(-1_047_835_947, arrayOf("favorite_channel"), driver, "Favorite.sq",
            "selectAllFavorites",
            """
            |SELECT favorite_channel.playlist_id, favorite_channel.channel_id, favorite_channel.channel_name, favorite_channel.added_at FROM favorite_channel ORDER BY added_at DESC
            """.trimMargin()) { cursor ->
        mapper(
            cursor.getString(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!,
            cursor.getLong(3)!!
        )
    }

    /**
     * Wraps the generic overload so each row becomes a Favorite_channel.
     */
    public fun selectAllFavorites(): Query<Favorite_channel> = selectAllFavorites { playlist_id,
        channel_id, channel_name, added_at ->
        Favorite_channel(
            playlist_id,
            channel_id,
            channel_name,
            added_at
        )
    }

    /**
     * The playlist_id is held in the query object and bound only when the query executes.
     */
    public fun <T : Any> selectFavoritesForPlaylist(playlist_id: String, mapper: (
            playlist_id: String,
            channel_id: String,
            channel_name: String,
            added_at: Long,
        ) -> T): Query<T> = SelectFavoritesForPlaylistQuery(playlist_id) { cursor ->
        mapper(
            cursor.getString(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!,
            cursor.getLong(3)!!
        )
    }

    /**
     * The lambda names its first argument playlist_id_ so it does not shadow the method parameter.
     */
    public fun selectFavoritesForPlaylist(playlist_id: String): Query<Favorite_channel> =
            selectFavoritesForPlaylist(playlist_id) { playlist_id_, channel_id, channel_name, added_at
        ->
        Favorite_channel(
            playlist_id_,
            channel_id,
            channel_name,
            added_at
        )
    }

    /**
     * EXISTS yields 0 or 1, so this query gives exactly one non-null row, which getBoolean turns
     * into false or true.
     */
    public fun isFavorite(playlist_id: String, channel_id: String): Query<Boolean> {
        return IsFavoriteQuery(playlist_id, channel_id) { cursor ->
            cursor.getBoolean(0)!!
        }
    }

    public fun insertFavorite(
        playlist_id: String,
        channel_id: String,
        channel_name: String,
        added_at: Long,
    ) {
        // If the new row conflicts with a unique constraint, SQLite replaces the old row rather
        // than failing; the same identifier is passed to notifyQueries below.
        driver.execute(709_142_264, """
            |INSERT OR REPLACE INTO favorite_channel(playlist_id, channel_id, channel_name, added_at)
            |VALUES (?, ?, ?, ?)
            """.trimMargin(), 4) {
            // Bind indexes are zero-based and follow the order of the ? placeholders.
            bindString(0, playlist_id)
            bindString(1, channel_id)
            bindString(2, channel_name)
            bindLong(3, added_at)
        }
        // Notifies listeners on favorite_channel so queries from this class can re-run; without
        // it, observers keep showing stale rows.
        notifyQueries(709_142_264) { emit ->
            emit("favorite_channel")
        }
    }

    /**
     * Deleting a pair that is not stored removes nothing but still sends the notification.
     */
    public fun deleteFavorite(playlist_id: String, channel_id: String) {
        driver.execute(1_628_002_282,
            """DELETE FROM favorite_channel WHERE playlist_id = ? AND channel_id = ?""", 2) {
                bindString(0, playlist_id)
                bindString(1, channel_id)
            }
        notifyQueries(1_628_002_282) { emit ->
            emit("favorite_channel")
        }
    }

    public fun deleteAllFavorites() {
        // No placeholders, so the parameter count is 0 and no binder is given.
        driver.execute(1_124_863_236, """DELETE FROM favorite_channel""", 0)
        notifyQueries(1_124_863_236) { emit ->
            emit("favorite_channel")
        }
    }

    /**
     * Inner, so it uses the enclosing class's driver both for listeners and for execution.
     */
    private inner class IsFavoriteQuery<out T : Any>(
        public val playlist_id: String,
        public val channel_id: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("favorite_channel", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("favorite_channel", listener = listener)
        }

        /**
         * Each execute runs the statement again with the stored ids, so results reflect the table
         * at that moment.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(611_920_361, """SELECT EXISTS(SELECT 1 FROM favorite_channel WHERE playlist_id = ? AND channel_id = ?)""", mapper, 2) {
            bindString(0, playlist_id)
            bindString(1, channel_id)
        }

        override fun toString(): String = "Favorite.sq:isFavorite"
    }

    private inner class SelectFavoritesForPlaylistQuery<out T : Any>(
        public val playlist_id: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("favorite_channel", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("favorite_channel", listener = listener)
        }

        /**
         * Same columns and order as selectAllFavorites, filtered to one playlist, so the shared
         * row mapping stays valid.
         */
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(568_078_595,
            """
            |SELECT favorite_channel.playlist_id, favorite_channel.channel_id, favorite_channel.channel_name, favorite_channel.added_at FROM favorite_channel WHERE playlist_id = ? ORDER BY added_at DESC
            """.trimMargin(), mapper, 1) {
                bindString(0, playlist_id)
            }

        override fun toString(): String = "Favorite.sq:selectFavoritesForPlaylist"
    }
}
