/*
 * Outcome of a latency comparison: channel A, channel B, or tie.
 */
package com.obnofen.app.playback

enum class LatencyCompareWinner { A, B, TIE }
