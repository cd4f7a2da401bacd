/*
 * Checks that OffsetTextOutput delays subtitle cues by the shared SubtitleOffsetState offset and
 * posts them on the main looper. A cue cleared before the offset has passed still appears, and is
 * then cleared after the same delay.
 */
package com.obnofen.app.playback

import android.os.Handler
import android.os.Looper
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The subtitle offset as the player's text renderers apply it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OffsetTextOutputTest {
    @After
    fun reset() {
        // The offset is shared state, and resetting it keeps later tests at zero.
        SubtitleOffsetState.offsetMs = 0
    }

    @Test
    fun aCueShorterThanAPositiveOffsetIsStillShownThenCleared() {
        val shown = mutableListOf<List<CharSequence?>>()
        val output = OffsetTextOutput({ group -> shown += group.cues.map { it.text } }, Handler(Looper.getMainLooper()))
        SubtitleOffsetState.offsetMs = 2000
        output.onCues(CueGroup(listOf(Cue.Builder().setText("Hello").build()), 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        output.onCues(CueGroup.EMPTY_TIME_ZERO)
        // Worked times: Hello arrives at 0 and the clear at 500, so a 2000 ms offset shows them at
        // 2000 and 2500; at 2100 only Hello has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(listOf(listOf<CharSequence?>("Hello")), shown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(listOf<CharSequence?>("Hello"), emptyList()), shown)
    }
}
