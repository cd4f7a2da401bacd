package com.obnofen.shared.logo

import com.obnofen.shared.model.Channel
import kotlinx.serialization.Serializable

/**
 * JSON de la caché de logos: mapea claves de canal → nombres de archivo.
 *
 * Clave preferida: [channelLogoIdKey] a partir de [Channel.epgId] (ej. "DSports.ar").
 * Además: [channelLogoNameKey] a partir de [Channel.name].
 */
@Serializable
data class ObnofenLogoManifest(
    val version: Int = 1,
    val updatedAt: String? = null,
    val byId: Map<String, String> = emptyMap(),
    val byName: Map<String, List<String>> = emptyMap(),
) {
    fun urlsForChannel(channel: Channel, baseUrl: String): List<String> {
        if (baseUrl.isBlank()) return emptyList()
        // The linked set keeps insertion order and drops repeats, so the id match comes first and
        // a file listed under both keys yields one URL.
        val files = mutableSetOf<String>()

        channel.epgId?.let { epgId ->
            byId[channelLogoIdKey(epgId)]?.let { files.add(it) }
        }

        // An empty name key is skipped rather than looked up.
        channelLogoNameKey(channel.name).takeIf { it.isNotEmpty() }?.let { nameKey ->
            byName[nameKey]?.forEach { files.add(it) }
        }

        return files.map { ObnofenLogoConfig.fileUrl(baseUrl, it) }
    }
}
