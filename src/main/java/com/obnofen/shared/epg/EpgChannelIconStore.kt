/*
 * Keeps a process-wide map from trimmed, lowercased channel ids to icon URLs, which is replaced
 * whole or merged, and looks up icons by a channel's EPG lookup keys.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.Channel

object EpgChannelIconStore {
    @Volatile
    private var iconsByChannelId: Map<String, String> = emptyMap()

    fun replaceAll(icons: Map<String, String>) {
        iconsByChannelId = icons.mapKeys { it.key.trim().lowercase() }
    }

    fun merge(icons: Map<String, String>) {
        if (icons.isEmpty()) return
        // Copying and then assigning lets readers see the old map or the new one, never a partial
        // one.
        val next = iconsByChannelId.toMutableMap()
        icons.forEach { (channelId, url) ->
            val key = channelId.trim().lowercase()
            if (key.isNotBlank() && url.isNotBlank()) {
                next[key] = url.trim()
            }
        }
        iconsByChannelId = next
    }

    fun iconUrlForChannel(channel: Channel): String? {
        // The first key in lookup order whose value starts with http wins.
        channel.epgLookupKeys().forEach { key ->
            iconsByChannelId[key]?.trim()?.takeIf { it.startsWith("http", ignoreCase = true) }?.let { return it }
        }
        return null
    }
}
