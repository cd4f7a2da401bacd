/*
 * One stored favorite; field order matches the queries' column order.
 */
package com.obnofen.shared.db

data class Favorite_channel(
  val playlist_id: String,
  val channel_id: String,
  val channel_name: String,
  val added_at: Long,
)
