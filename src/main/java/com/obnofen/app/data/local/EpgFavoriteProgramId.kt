/*
 * Builds a favourite-program key by joining playlist id, channel id and program start time with
 * "|", e.g. p1|c7|1000.
 */
package com.obnofen.app.data.local

object EpgFavoriteProgramId {
    fun generate(playlistId: String, channelId: String, programStartMs: Long): String {
        return "$playlistId|$channelId|$programStartMs"
    }
}
