/*
 * Carries only the whole number of seconds left in a countdown.
 */
package com.obnofen.app.ui

data class NextEpisodeCountdownState(val secondsRemaining: Int)
