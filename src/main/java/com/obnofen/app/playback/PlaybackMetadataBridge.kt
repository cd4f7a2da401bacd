/*
 * Copies a channel's name and artwork URI into PlaybackState, then calls
 * PlaybackService.applyChannelMetadata.
 */
package com.obnofen.app.playback

import com.obnofen.app.data.model.Channel

object PlaybackMetadataBridge {
	fun update(channel: Channel) {
		PlaybackState.channelTitle = channel.name
		PlaybackState.channelArtworkUri = artworkUriForLogo(channel.logoUrl)
		PlaybackService.applyChannelMetadata()
	}
}
