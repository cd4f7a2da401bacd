package com.obnofen.app.playback

import androidx.media3.common.C
import androidx.media3.common.Player

/*
 * Live buffer téléchargé (fenêtre DVR) :
 * [bufferedPosition] = bord direct, [currentPosition] = moment regardé.
 */

/**
 * True si le média est en direct et que le lecteur n'est ni inactif ni terminé
 * (pause possible dans la fenêtre de buffer).
 */
fun Player.canPauseWithinBuffer(): Boolean {
	// Non-live media has no DVR window to pause or seek in.
	if (!isCurrentMediaItemLive) return false
	// An idle or ended player has no buffer position to act on.
	if (playbackState == Player.STATE_IDLE ||
		playbackState == Player.STATE_ENDED
	) {
		return false
	}
	return true
}

/**
 * Millisecondes mises en buffer **derrière le direct** (à partir de la position lue).
 *
 * Utilise [Player.getCurrentLiveOffset] si connu, sinon `bufferedPosition - currentPosition`.
 */
fun Player.bufferedBehindLiveEdgeMs(): Long {
	if (!isCurrentMediaItemLive) return 0L

	val offset = currentLiveOffset
	// The live offset is preferred; on TIME_UNSET it falls back to buffered minus current
	// position.
	if (offset != C.TIME_UNSET) {
		return offset.coerceAtLeast(0L)
	}

	// Clamped so a position ahead of the buffered edge gives 0, never a negative value.
	return (bufferedPosition - currentPosition).coerceAtLeast(0L)
}

/**
 * Recule dans le buffer live via [Player.seekTo].
 * @param offsetMs durée à remonter depuis le direct (bornée à [LIVE_MAX_OFFSET_MS]).
 * @return false si le média n'est pas en direct ou si le lecteur est inactif/terminé.
 */
fun Player.seekWithinBuffer(offsetMs: Long): Boolean {
	if (!canPauseWithinBuffer()) return false

	// Example: 90 000 becomes 60 000; a negative offset becomes 0 and returns to the live edge.
	val delta = offsetMs.coerceIn(0L, LIVE_MAX_OFFSET_MS)

	if (delta <= 0L) {
		seekToDefaultPosition()
		return true
	}

	val duration = this.duration
	// With a known duration, its end stands for the live edge: duration 120 000 and delta 10 000
	// seek to 110 000.
	if (duration != C.TIME_UNSET && duration > 0L) {
		seekTo((duration - delta).coerceAtLeast(0L))
		return true
	}

	// Without a duration, step back from the current position, never before 0.
	seekTo((currentPosition - delta).coerceAtLeast(0L))
	return true
}

/** True si la lecture n'est pas au bord direct (bouton "Direct" à afficher). */
fun Player.isBehindLiveEdge(thresholdMs: Long = LIVE_EDGE_DISPLAY_THRESHOLD_MS): Boolean {
	if (!canPauseWithinBuffer()) return false
	return bufferedBehindLiveEdgeMs() > thresholdMs
}

/** Seuil pour afficher le bouton « Direct » (en dessous, on considère être au bord du flux). */
const val LIVE_EDGE_DISPLAY_THRESHOLD_MS = 5_000L

private const val LIVE_MAX_OFFSET_MS = 60_000L
