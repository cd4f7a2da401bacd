package com.obnofen.app.data.panel

import kotlinx.serialization.Serializable

/**
 * Sincronização de preferências pessoais do usuário entre dispositivos via painel web.
 *
 * Inclui, entre outros dados:
 *   - EPG Keywords (palavras‑chave monitoradas + estado ativo/inativo)
 *   - Notas de programa do EPG
 */
object UserPrefsSync {

    // ── DTOs de transporte JSON ───────────────────────────────────────────────

    @Serializable
    data class EpgKeywordDto(
        val id: String,
        val keyword: String,
        val enabled: Boolean = true,
        val createdAtMs: Long = 0
    )

    /**
     * Decoding fails when id, channelId, playlistId or programStartMs is missing; a missing title
     * or text decodes as empty, and a missing updatedAtMs as 0.
     */
    @Serializable
    data class EpgNoteDto(
        val id: String,
        val channelId: String,
        val playlistId: String,
        val programStartMs: Long,
        val programTitle: String = "",
        val noteText: String = "",
        val updatedAtMs: Long = 0
    )

}
