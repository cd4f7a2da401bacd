/*
 * Holds one series_link_rule row, with its nine columns in the order the queries read them.
 */
package com.obnofen.shared.db

public data class Series_link_rule(
  public val id: String,
  public val playlist_id: String,
  public val channel_id: String,
  public val channel_name: String,
  public val title_pattern: String,
  public val padding_before_min: Long,
  public val padding_after_min: Long,
  public val enabled: Long,
  public val created_at_ms: Long,
)
