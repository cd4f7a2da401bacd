/*
 * Turns a held D-pad left or right into repeated horizontal scroll steps on a ScrollState, while
 * letting short taps pass through as normal focus moves. State persists across calls: the tracked
 * key, its press time and whether scrolling has begun. For this to work, the caller must feed
 * every key event in order. With the defaults, each repeat after 450 ms scrolls 56 dp. At density
 * 2 that is 112 px.
 */
package com.obnofen.app.ui.components

import android.view.KeyEvent
import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EpgHoldScrollController(
    private val scope: CoroutineScope,
    private val holdThresholdMs: Long = 450L,
    private val scrollStepDp: Float = 56f
) {
    /**
     * Key whose first press began the current hold; null when no hold is tracked.
     */
    private var activeKeyCode: Int? = null
    private var pressStartedAt = 0L
    private var scrollUnlocked = false

    // Left/right only start scrolling once the key has been held past holdThresholdMs.
    fun onKeyEvent(event: KeyEvent, scrollState: ScrollState, density: Float): Boolean {
        val key = event.keyCode
        // Any other key ends the hold, so a later repeat of the arrow cannot scroll.
        if (key != KeyEvent.KEYCODE_DPAD_LEFT && key != KeyEvent.KEYCODE_DPAD_RIGHT) {
            reset()
            return false
        }
        return when (event.action) {
            KeyEvent.ACTION_DOWN -> {
                // The first press is recorded but returned unconsumed, so focus still moves on a
                // tap.
                if (event.repeatCount == 0) {
                    pressStartedAt = event.eventTime
                    activeKeyCode = key
                    scrollUnlocked = false
                    false
                } else if (activeKeyCode == key) {
                    val elapsed = event.eventTime - pressStartedAt
                    if (elapsed >= holdThresholdMs) {
                        scrollUnlocked = true
                        val stepPx = scrollStepDp * density
                        val delta = if (key == KeyEvent.KEYCODE_DPAD_LEFT) -stepPx else stepPx
                        // The scroll runs asynchronously in scope; the event is reported consumed
                        // without waiting for it.
                        scope.launch {
                            scrollState.scroll {
                                scrollBy(delta)
                            }
                        }
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
            KeyEvent.ACTION_UP -> {
                if (activeKeyCode == key) {
                    // Release is consumed only if scrolling happened, so a tap's key-up still
                    // reaches other handlers.
                    val consumed = scrollUnlocked
                    reset()
                    consumed
                } else {
                    false
                }
            }
            else -> false
        }
    }

    private fun reset() {
        activeKeyCode = null
        scrollUnlocked = false
    }
}
