package com.obnofen.app.playback

import com.obnofen.app.data.model.Channel

/** A channel can be recorded when it has a stream URL and is not DRM-protected. */
fun Channel.canRecord(): Boolean =
    streamUrl.isNotBlank() && drmLicenseUrl.isNullOrBlank()
