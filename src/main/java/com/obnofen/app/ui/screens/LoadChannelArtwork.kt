/*
 * Turns the channel's logo, chosen with its current programme, into an artwork URI and queues a
 * Coil load for it without awaiting the result.
 */
package com.obnofen.app.ui.screens

import android.content.Context
import coil.Coil
import coil.request.ImageRequest
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.playback.artworkUriForLogo
import com.obnofen.app.ui.components.resolveLogoUrl

internal suspend fun loadChannelArtwork(
    channel: Channel,
    currentEpg: EpgProgram?,
    context: Context,
) {
    // A null from either step ends the call silently.
    val logoUrl = resolveLogoUrl(channel, currentEpg) ?: return
    val artworkUri = artworkUriForLogo(logoUrl) ?: return
    Coil.imageLoader(context).enqueue(
        ImageRequest.Builder(context).data(artworkUri).build(),
    )
}
