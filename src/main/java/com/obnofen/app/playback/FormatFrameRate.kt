/*
 * Reports whether a media format's frame rate is finite and positive.
 */
package com.obnofen.app.playback

import androidx.media3.common.Format

fun Format.hasUsableFrameRate(): Boolean =
    frameRate > 0f && !frameRate.isInfinite() && !frameRate.isNaN()
