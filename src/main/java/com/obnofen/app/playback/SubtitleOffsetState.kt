package com.obnofen.app.playback

object SubtitleOffsetState {
    /**
     * Volatile, so a write from one thread is seen by readers on other threads.
     */
    @Volatile
    var offsetMs: Int = 0
}
