/*
 * Holds one epg_program row, with its fields in the order of the SELECT.
 */
package com.obnofen.shared.db

public data class Epg_program(
  public val channel_id: String,
  public val title: String,
  public val start_ms: Long,
  public val stop_ms: Long,
  public val description: String,
  public val category: String,
)
