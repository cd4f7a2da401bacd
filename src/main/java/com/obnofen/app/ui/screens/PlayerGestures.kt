package com.obnofen.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.obnofen.app.R
import kotlin.math.abs

/**
 * Vertical drags on the player, while its gestures are on: with the swipe zones on, the left half sets the
 * screen's brightness and the right half the volume; without them a drag anywhere sets the volume.
 * [feedback] holds the level shown while dragging.
 */
@Composable
internal fun Modifier.playerGestures(params: MultiViewPrimaryPlayerParams, player: Player?, feedback: MutableState<String?>): Modifier {
    if (!params.playerGesturesEnabled) return this
    val context = LocalContext.current
    // Read on the initial pass, before the picture and the controls over it see the touch.
    return pointerInput(player, params.volumeZoneGesturesEnabled) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            var dragging = false
            while (true) {
                // A second finger is a pinch, not a drag.
                val changes = awaitPointerEvent(PointerEventPass.Initial).changes
                val change = changes.singleOrNull()?.takeIf { it.id == down.id && it.pressed } ?: break
                val moved = change.position - down.position
                dragging = dragging || (abs(moved.y) > viewConfiguration.touchSlop && abs(moved.y) > abs(moved.x))
                if (dragging) changeLevel(-(change.position.y - change.previousPosition.y) / size.height, down.position.x < size.width / 2, params, player, context, feedback)
            }
            feedback.value = null
        }
    }
}

private fun changeLevel(delta: Float, leftHalf: Boolean, params: MultiViewPrimaryPlayerParams, player: Player?, context: Context, feedback: MutableState<String?>) {
    val window = context.findActivity()?.window
    if (params.volumeZoneGesturesEnabled && leftHalf && window != null) {
        val attributes = window.attributes
        attributes.screenBrightness = ((attributes.screenBrightness.takeIf { it >= 0f } ?: 0.5f) + delta).coerceIn(0.01f, 1f)
        window.attributes = attributes
        feedback.value = context.getString(R.string.player_gesture_brightness, (attributes.screenBrightness * 100).toInt())
    } else if (player != null) {
        player.volume = (player.volume + delta).coerceIn(0f, 1f)
        feedback.value = context.getString(R.string.player_gesture_volume, (player.volume * 100).toInt())
    }
}

/** The brightness or volume level while a drag changes it. */
@Composable
internal fun BoxScope.PlayerGestureFeedback(feedback: String?) {
    feedback ?: return
    Text(
        feedback, color = Color.White, style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.align(Alignment.Center).background(Color.Black.copy(alpha = 0.6f)).padding(12.dp),
    )
}
