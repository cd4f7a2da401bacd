/*
 * Converts the user preferences DTO between the app and shared types by encoding it to JSON and
 * decoding that text as the other type.
 */
package com.obnofen.app.data.backup

import com.obnofen.app.data.panel.UserPrefsSync.UserPrefsDto as UserPrefsSyncDto
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Defaults are written so that unchanged values still carry over, and keys that the target type
 * lacks are skipped.
 */
private val prefsBridgeJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

fun UserPrefsSyncDto.toSharedPrefs(): com.obnofen.shared.panel.UserPrefsSync.UserPrefsDto {
    val raw = prefsBridgeJson.encodeToString(this)
    return prefsBridgeJson.decodeFromString(raw)
}

fun com.obnofen.shared.panel.UserPrefsSync.UserPrefsDto.toAppPrefs(): UserPrefsSyncDto {
    val raw = prefsBridgeJson.encodeToString(this)
    return prefsBridgeJson.decodeFromString(raw)
}
