/*
 * Wraps the player content in a pinch-zoom and pan layer. The gesture callback writes scale and
 * offset state, a graphicsLayer on the inner box reads that state to scale and shift the content,
 * and the outer box clips the enlarged picture to its own bounds.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Pinch-zoom (1x to 5x) and pan over [content]. A new [resetTrigger] returns to the unzoomed view;
 * while not [enabled], gestures are ignored.
 */
@Composable
fun PlayerZoomPanOverlay(
    enabled: Boolean,
    resetTrigger: Any,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Both states are keyed on resetTrigger, so a new trigger value recreates them at 1x and zero
    // offset.
    var scale by remember(resetTrigger) { mutableFloatStateOf(1f) }
    var offset by remember(resetTrigger) { mutableStateOf(Offset.Zero) }
    val gestures = if (enabled) {
        Modifier.pointerInput(resetTrigger) {
            detectTransformGestures { _, pan, zoom, _ ->
                scale = (scale * zoom).coerceIn(1f, 5f)
                // At 1x the pan is dropped, so zooming fully out always recentres. For example,
                // zoom 0.5 at scale 1.5 gives 0.75, which is coerced to 1, and the offset resets.
                offset = if (scale == 1f) Offset.Zero else offset + pan
            }
        }
    } else {
        Modifier
    }
    Box(modifier.clipToBounds().then(gestures)) {
        Box(
            Modifier.graphicsLayer {
                scaleX = scale
                scaleY = scale
                translationX = offset.x
                translationY = offset.y
            },
        ) { content() }
    }
}
