/*
 * Serializable update description; changelog, force and sha256 default to empty or false when
 * absent.
 */
package com.obnofen.shared.update

import kotlinx.serialization.Serializable

@Serializable
data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val changelog: String = "",
    val force: Boolean = false,
    val sha256: String = "",
)
