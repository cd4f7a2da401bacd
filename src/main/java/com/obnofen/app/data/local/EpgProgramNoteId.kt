/*
 * Derives a stable note id by SHA-256 hashing the channel id and program start joined with a pipe.
 */
package com.obnofen.app.data.local

import com.obnofen.app.data.protocol.StalkerCrypto

object EpgProgramNoteId {
    fun generate(channelId: String, programStartMs: Long): String =
        StalkerCrypto.sha256Hex("$channelId|$programStartMs")
}
