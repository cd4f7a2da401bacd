/*
 * Builds Media3 MediaItems for channel streams, adding live-edge offsets and optional DRM. The
 * Channel overload copies its stream and DRM fields into the string-based builder, which maps the
 * scheme name to a DRM UUID.
 */
package com.obnofen.app.playback

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.obnofen.app.data.model.Channel
import java.util.Locale
import java.util.UUID

/** Live edge offset config (ms). */
private const val LIVE_TARGET_OFFSET_MS = 3000L
private const val LIVE_MIN_OFFSET_MS = 1000L
private const val LIVE_MAX_OFFSET_MS = 60_000L

/** Low-latency live edge config (ms) and playback speed range. */
private const val LL_TARGET_OFFSET_MS = 1500L
private const val LL_MIN_OFFSET_MS = 500L
private const val LL_MAX_OFFSET_MS = 5000L
private const val LL_MIN_PLAYBACK_SPEED = 0.97f
private const val LL_MAX_PLAYBACK_SPEED = 1.03f

/** Maps Obnofen [Channel.drmScheme] to Media3 [UUID] (null-safe, defaults to Widevine). */
fun drmUuidForScheme(scheme: String?): UUID = when (scheme?.trim()?.lowercase(Locale.ROOT)) {
	"widevine", "com.widevine.alpha", null, "" -> C.WIDEVINE_UUID
	"playready", "com.microsoft.playready" -> C.PLAYREADY_UUID
	"clearkey", "org.w3.clearkey" -> C.CLEARKEY_UUID
	else -> C.WIDEVINE_UUID
}

/**
 * @param isLive applies a live configuration to the media item.
 * @param isLowLatency uses the tighter low-latency offsets and playback speed range.
 */
fun buildChannelMediaItem(
	streamUrl: String,
	metadata: MediaMetadata,
	drmLicenseUrl: String? = null,
	drmScheme: String? = null,
	isLive: Boolean = false,
	isLowLatency: Boolean = false,
): MediaItem {
	val mediaItem = MediaItem.Builder()
		.setUri(streamUrl)
		.setMediaMetadata(metadata)
		.apply {
			// isLowLatency has an effect only when isLive is true.
			if (isLive) {
				setLiveConfiguration(
					if (isLowLatency) {
						MediaItem.LiveConfiguration.Builder()
							.setTargetOffsetMs(LL_TARGET_OFFSET_MS)
							.setMinOffsetMs(LL_MIN_OFFSET_MS)
							.setMaxOffsetMs(LL_MAX_OFFSET_MS)
							.setMinPlaybackSpeed(LL_MIN_PLAYBACK_SPEED)
							.setMaxPlaybackSpeed(LL_MAX_PLAYBACK_SPEED)
							.build()
					} else {
						MediaItem.LiveConfiguration.Builder()
							.setTargetOffsetMs(LIVE_TARGET_OFFSET_MS)
							.setMinOffsetMs(LIVE_MIN_OFFSET_MS)
							.setMaxOffsetMs(LIVE_MAX_OFFSET_MS)
							.build()
					}
				)
			}
			// A null or blank license URL skips DRM entirely, so drmScheme is then ignored.
			if (!drmLicenseUrl.isNullOrBlank()) {
				setDrmConfiguration(
					MediaItem.DrmConfiguration.Builder(drmUuidForScheme(drmScheme))
						.setLicenseUri(drmLicenseUrl.trim())
						.build()
				)
			}
		}
		.build()
	return mediaItem
}

/**
 * Convenience overload that passes the channel's streamUrl, drmLicenseUrl and drmScheme through
 * unchanged.
 */
fun buildChannelMediaItem(
	channel: Channel,
	metadata: MediaMetadata,
	isLive: Boolean = false,
	isLowLatency: Boolean = false,
): MediaItem = buildChannelMediaItem(
	streamUrl = channel.streamUrl,
	metadata = metadata,
	drmLicenseUrl = channel.drmLicenseUrl,
	drmScheme = channel.drmScheme,
	isLive = isLive,
	isLowLatency = isLowLatency,
)
