/*
 * Holds one app_setting row as a key and its value.
 */
package com.obnofen.shared.db

public data class App_setting(
  public val setting_key: String,
  public val setting_value: String,
)
