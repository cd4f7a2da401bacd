/*
 * Holds one scheduled_recording row, with fields in the SELECT column order; series_link_rule_id
 * is the only nullable field, matching the one column read without !!.
 */
package com.obnofen.shared.db

public data class Scheduled_recording(
  public val id: String,
  public val playlist_id: String,
  public val channel_id: String,
  public val channel_name: String,
  public val stream_url: String,
  public val title: String,
  public val start_ms: Long,
  public val end_ms: Long,
  public val repeat_type: String,
  public val padding_before_min: Long,
  public val padding_after_min: Long,
  public val created_at_ms: Long,
  public val series_link_rule_id: String?,
)
