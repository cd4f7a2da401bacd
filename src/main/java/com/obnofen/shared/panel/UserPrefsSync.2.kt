package com.obnofen.shared.panel

import kotlinx.serialization.Serializable

/**
 * Preferencias del usuario por canal que se comparten entre el panel y la app.
 */
object UserPrefsSync {

    /** Ajustes locales de un canal, identificado por su playlist y su id de canal. */
    @Serializable
    data class ChannelOverrideDto(
        val playlistId: String,
        val channelId: String,
        /** nombre editado, o null */
        val name: String? = null,
        /** grupo editado, o null */
        val group: String? = null,
        /** URL/stream editada, o null */
        val streamUrl: String? = null,
        /** epg-id editado, o null */
        val epgId: String? = null,
    )

}
