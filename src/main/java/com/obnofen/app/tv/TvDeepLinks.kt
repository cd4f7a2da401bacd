package com.obnofen.app.tv

import android.net.Uri
import com.obnofen.app.data.local.WatchContentType

/**
 * The app's deep links, opened in MainActivity (intent filter on scheme "obnofen"):
 * - obnofen://channel/<playlistId>/<channelId>: tune a live channel (widgets, TV home channel row);
 * - obnofen://watch/<playlistId>/<VOD|EPISODE>/<contentId>: resume VOD or an episode (Watch Next);
 * - obnofen://reminder/<playlistId>/<channelId>/<startMs>: a programme reminder or keyword alert.
 * Each id is one path segment, percent-encoded.
 */
object TvDeepLinks {
    const val SCHEME = "obnofen"
    const val HOST_CHANNEL = "channel"
    const val HOST_WATCH = "watch"
    const val HOST_REMINDER = "reminder"

    fun channelUri(playlistId: String, channelId: String): Uri = build(HOST_CHANNEL, playlistId, channelId)

    fun watchUri(playlistId: String, contentId: String, contentType: WatchContentType): Uri =
        build(HOST_WATCH, playlistId, contentType.name, contentId)

    fun reminderUri(playlistId: String, channelId: String, startMs: Long): Uri =
        build(HOST_REMINDER, playlistId, channelId, startMs.toString())

    private fun build(host: String, vararg segments: String): Uri =
        Uri.Builder().scheme(SCHEME).authority(host).apply { segments.forEach(::appendPath) }.build()
}
