/*
 * These functions build and parse the media ids of the browse tree. Group names are URL-encoded,
 * so a name containing a slash still parses back to the same name. Channel ids go in raw, and
 * everything after the prefix is taken as the id.
 */
package com.obnofen.app.automotive

import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object AutomotiveBrowseIds {
    const val ROOT = "/"
    const val FAVORITES = "favorites"
    const val GROUPS = "groups"

    fun group(name: String): String = "group/${URLEncoder.encode(name, StandardCharsets.UTF_8)}"

    fun channel(channelId: String): String = "channel/$channelId"

    fun parseGroupName(mediaId: String): String? {
        if (!mediaId.startsWith("group/")) return null
        val encodedName = mediaId.removePrefix("group/")
        return URLDecoder.decode(encodedName, StandardCharsets.UTF_8)
    }

    fun parseChannelId(mediaId: String): String? {
        if (!mediaId.startsWith("channel/")) return null
        return mediaId.removePrefix("channel/")
    }
}
