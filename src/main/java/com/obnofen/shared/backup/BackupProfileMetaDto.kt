package com.obnofen.shared.backup

import kotlinx.serialization.Serializable

/**
 * Decoding requires id and name; absent fields take these defaults.
 */
@Serializable
data class BackupProfileMetaDto(
    val id: String,
    val name: String,
    val isActive: Boolean = false,
    val avatarColor: Int = 0,
    val createdAtMs: Long = 0L,
    // Opcional; si falta en el backup queda en null
    val pinHash: String? = null
)
