/*
 * Answers three questions about the video in a Media3 Tracks snapshot: whether any video is
 * present, whether it is HDR, and what its frame rate is. isHdrStream and frameRate both get their
 * formats from selectedVideoFormats. That method prefers the currently selected video tracks and
 * falls back to every supported one when none is selected. isHdrFormat is the per-format test
 * shared by both paths.
 */
package com.obnofen.app.playback

import androidx.media3.common.C
import androidx.media3.common.ColorInfo
import androidx.media3.common.Format
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize

object VideoFormatHelper {

    /**
     * A video group with at least one format counts, even if none of its tracks is supported or
     * selected.
     */
    fun hasVideoTrack(tracks: Tracks): Boolean =
        tracks.groups.any { group -> group.type == C.TRACK_TYPE_VIDEO && group.length > 0 }

    fun isHdrStream(
        tracks: Tracks,
        videoSize: VideoSize? = null,
        videoFormat: Format? = null,
    ): Boolean {
        // When video frames are being rendered, an HDR format reported for them
        // is taken as HDR right away.
        if (
            videoSize != null &&
            videoSize.width > 0 && videoSize.height > 0 &&
            videoFormat != null &&
            isHdrFormat(videoFormat)
        ) {
            return true
        }
        // Otherwise check the selected (or supported) video tracks.
        val videoFormats = selectedVideoFormats(tracks)
        if (videoFormats.isEmpty()) return false
        return videoFormats.any(::isHdrFormat)
    }

    /**
     * Color metadata is checked first: an HDR transfer such as PQ or HLG, or any static HDR
     * metadata, is enough on its own.
     */
    fun isHdrFormat(format: Format): Boolean {
        val colorInfo = format.colorInfo
        if (colorInfo != null) {
            if (ColorInfo.isTransferHdr(colorInfo)) return true
            when (colorInfo.colorTransfer) {
                C.COLOR_TRANSFER_ST2084,
                C.COLOR_TRANSFER_HLG,
                -> return true
            }
            if (colorInfo.hdrStaticInfo != null) return true
        }
        // Without decisive color info, falls back to a substring search over label, codecs and id.
        // For example, the label "4K HDR10" gives true, while a codecs string that lacks the
        // letters "hdr" gives false.
        val searchable = listOfNotNull(
            format.label,
            format.codecs,
            format.id,
        ).joinToString(" ").lowercase()
        return "hdr" in searchable
    }

    /**
     * Returns the first positive, finite frame rate among the chosen video formats. It returns 0
     * when tracks is null or no format qualifies; the unset value Format.NO_VALUE (-1) is removed
     * by the > 0 check.
     */
    fun frameRate(tracks: Tracks?): Float {
        if (tracks == null) return 0f
        return selectedVideoFormats(tracks).map(Format::frameRate).firstOrNull {
            it > 0f && !it.isInfinite() && !it.isNaN()
        } ?: 0f
    }

    private fun selectedVideoFormats(tracks: Tracks): List<Format> {
        val selected = mutableListOf<Format>()
        tracks.groups.forEach { group ->
            if (group.type != C.TRACK_TYPE_VIDEO) return@forEach
            for (i in 0 until group.length) {
                if (group.isTrackSelected(i)) selected += group.getTrackFormat(i)
            }
        }
        // The supported-track fallback runs only when nothing is selected, for example before the
        // player has made a selection, and it may return several formats from one group.
        if (selected.isNotEmpty()) return selected

        tracks.groups.forEach { group ->
            if (group.type != C.TRACK_TYPE_VIDEO) return@forEach
            for (i in 0 until group.length) {
                if (group.isTrackSupported(i)) selected += group.getTrackFormat(i)
            }
        }
        return selected
    }
}
