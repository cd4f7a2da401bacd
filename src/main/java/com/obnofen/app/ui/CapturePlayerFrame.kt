/*
 * Hands the PlayerView to PlayerFrameCapture and returns its bitmap, which may be null.
 */
package com.obnofen.app.ui

import android.graphics.Bitmap

import androidx.media3.ui.PlayerView

import com.obnofen.app.ui.components.PlayerFrameCapture

internal suspend fun ObnofenViewModel.capturePlayerFrame(playerView: PlayerView): Bitmap? = PlayerFrameCapture.capture(playerView)
