package com.obnofen.app.playback

import android.net.Uri
import androidx.media3.common.MediaMetadata
import com.obnofen.app.data.model.Channel

/**
 * Metadata Media3 cho kênh: tiêu đề và [MediaMetadata.artworkUri] lấy từ logo kênh.
 */
fun buildChannelMediaMetadata(channel: Channel): MediaMetadata {
    return buildChannelMediaMetadata(channel.name, artworkUriForLogo(channel.logoUrl))
}

fun buildChannelMediaMetadata(title: String, artworkUri: Uri?): MediaMetadata {
    return MediaMetadata.Builder()
        .setTitle(title)
        .apply {
            // Artwork is set only for a usable URL; otherwise the builder's default is kept.
            if (artworkUri != null) setArtworkUri(artworkUri)
        }
        .build()
}

/** Chỉ nhận URL `http://` / `https://`; URL bắt đầu bằng `//` được thêm `https:`. */
fun artworkUriForLogo(logoUrl: String?): Uri? {
    // A null or blank logo gives no artwork.
    val trimmed = logoUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val normalized = when {
        trimmed.startsWith("http://", ignoreCase = true) -> trimmed
        trimmed.startsWith("https://", ignoreCase = true) -> trimmed
        // Protocol-relative URLs always get https, never http.
        trimmed.startsWith("//") -> "https:$trimmed"
        else -> return null
    }
    return Uri.parse(normalized)
}
