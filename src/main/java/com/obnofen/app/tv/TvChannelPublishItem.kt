package com.obnofen.app.tv

/** One favourite channel ready to publish as a program of the app's preview channel on the TV home screen. */
data class TvChannelPublishItem(
    val internalId: String,
    val playlistId: String,
    val channelId: String,
    val displayName: String,
    val channelLogoUrl: String?,
    val description: String?,
    val thumbnailPath: String?,
)
