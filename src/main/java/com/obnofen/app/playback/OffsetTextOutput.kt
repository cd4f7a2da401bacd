package com.obnofen.app.playback

import android.os.Handler
import android.os.SystemClock
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.text.TextOutput

/**
 * Wraps [TextOutput] to apply the subtitle offset.
 * Delays cue updates via [handler] (positive) or adjusts the cues directly (negative).
 */
class OffsetTextOutput(
	private val downstream: TextOutput,
	private val handler: Handler,
) : TextOutput {

	private var showRunnable: Runnable? = null
	private var hideRunnable: Runnable? = null
	private val pendingToken = Any()
	private var lastNonEmptyGroup: CueGroup = CueGroup.EMPTY_TIME_ZERO

	override fun onCues(cueGroup: CueGroup) {
		val offset = SubtitleOffsetState.offsetMs
		// An update shown at once cancels pending ones, so a stale show or hide cannot fire after it.
		// A delayed one keeps them: each fires in turn, offset ms after its own update.
		if (offset <= 0) cancelPending()

		if (offset == 0) {
			downstream.onCues(cueGroup)
			return
		}

		// Showing and clearing are both posted offset ms later, which keeps their relative timing.
		if (offset > 0) {
			if (cueGroup.cues.isNotEmpty()) {
				lastNonEmptyGroup = cueGroup
				showRunnable = Runnable {
					downstream.onCues(cueGroup)
				}
				handler.postAtTime(showRunnable!!, pendingToken, SystemClock.uptimeMillis() + offset)
			} else {
				hideRunnable = Runnable {
					downstream.onCues(cueGroup)
				}
				handler.postAtTime(hideRunnable!!, pendingToken, SystemClock.uptimeMillis() + offset)
			}
			return
		}

		// Negative offset: cues are adjusted by the transformer and forwarded immediately
		val adjusted = SubtitleOffsetCueTransformer.applyOffset(cueGroup, offset)
		downstream.onCues(adjusted)
	}

	/**
	 * Removes any posted show or hide so that neither reaches downstream afterwards.
	 */
	fun cancelPending() {
		handler.removeCallbacksAndMessages(pendingToken)
		showRunnable = null
		hideRunnable = null
	}
}
