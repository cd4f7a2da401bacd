package com.obnofen.app.data.local

/**
 * A new alert is enabled unless enabled = false is passed.
 */
data class EpgKeywordAlertEntity(
    val id: String,
    val keyword: String,
    val enabled: Boolean = true,
    val createdAtMs: Long
)
