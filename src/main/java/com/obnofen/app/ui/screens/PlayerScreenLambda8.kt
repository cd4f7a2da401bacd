/*
 * Stores a player together with its display values, such as the metadata strings, position,
 * duration, live flag and insets, in a (Composer, Int) -> Unit object whose invoke replays them
 * into playerScreen.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.media3.common.Player

// Holds the captured arguments and hands them, with the composer and flags, to the recomposition entry point.
internal class PlayerScreenLambda8(
    private val player: Player,
    private val isBuffering: Boolean,
    private val positionMs: Long,
    private val hasVideo: Boolean,
    private val title: String,
    private val artist: String,
    private val album: String,
    private val genre: String,
    private val year: String,
    private val language: String,
    private val codec: String,
    private val bitrate: String,
    private val resolution: String,
    private val fps: String,
    private val isLive: Boolean,
    private val onPlayerState: (Any?) -> Unit,
    private val onTap: () -> Unit,
    private val durationMs: Long,
    private val onRetry: () -> Unit,
    private val onDismiss: () -> Unit,
    private val modifier: Modifier,
    private val topInset: Int,
    private val bottomInset: Int,
    private val startInset: Int,
    private val endInset: Int
) : Function2<Composer, Int, Unit> {
    /**
     * The composer and changed flags are not read here; they are only appended as the final two
     * arguments.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // The arguments are positional. The ten adjacent String fields (title through fps) and the
        // four Int insets must keep playerScreen's parameter order, or values land in the wrong
        // slot without a compile error.
        com.obnofen.app.ui.screens.playerScreen(player, isBuffering, positionMs, hasVideo, title, artist, album, genre, year, language, codec, bitrate, resolution, fps, isLive, onPlayerState, onTap, durationMs, onRetry, onDismiss, modifier, topInset, bottomInset, startInset, endInset, composer, changed)
    }
}
