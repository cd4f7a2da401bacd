/*
 * Gets the stream URL to probe for a channel from the view model; may be null.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.Playlist

internal suspend fun probeStreamUrl(
    model: ObnofenViewModel,
    playlist: Playlist,
    channel: Channel,
): String? = model.resolveProbeStreamUrl(playlist, channel)
