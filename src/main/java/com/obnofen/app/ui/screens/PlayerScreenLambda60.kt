/*
 * Packs a fixed set of player-screen arguments into an object of type (Composer, Int) -> Unit, the
 * shape Compose uses for a restart lambda. When the runtime needs to redraw that screen, it calls
 * invoke with a composer and a changed-flags value, and the object replays every stored argument
 * into recomposePlayerScreen. The arguments cover the channel, EPG programs, recording and catchup
 * state, picture-in-picture and subtitle callbacks, composable slots and layout sizes. Every field
 * is a val set once in the constructor, so each replay uses the values captured when the object
 * was built. Showing different values therefore needs a new instance rather than a change to this
 * one. Adding, removing or retyping a parameter of recomposePlayerScreen means changing both the
 * constructor list and the call in invoke.
 */
package com.obnofen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.playback.CatchupDownloadState
import com.obnofen.app.playback.StreamRecordingState
import com.obnofen.shared.panel.HealthSync
import com.obnofen.shared.protocol.XtreamConnectionLimitWarning

// Holds the captured arguments and hands them, with the composer and flags, to the recomposition entry point.
internal class PlayerScreenLambda60(
    private val channel: Channel,
    private val modifier: Modifier,
    private val positionMs: Long?,
    private val title: String?,
    private val subtitle: String?,
    private val onSelectChannel: (Channel) -> Unit,
    private val selectedIndex: Int,
    private val onSeekTo: ((Long) -> Unit),
    private val onVolumeChange: (Float) -> Unit,
    private val label: String?,
    private val onQualityChange: ((String?) -> Unit),
    private val isFullscreen: Boolean,
    private val isPlaying: Boolean,
    private val overlayContent: @Composable (() -> Unit),
    private val onBack: (() -> Unit),
    private val onRetry: (() -> Unit),
    private val errorMessage: String?,
    private val onToggleFavorite: ((Channel) -> Unit),
    private val onShare: (() -> Unit),
    private val onShowInfo: (() -> Unit),
    private val onLock: (() -> Unit),
    private val controlsContent: @Composable ((Any?) -> Unit),
    private val bottomBarContent: @Composable (() -> Unit),
    private val onPrevious: (() -> Unit),
    private val onNext: (() -> Unit),
    private val isLive: Boolean,
    private val speedIndex: Int,
    private val onSpeedChange: ((Int) -> Unit),
    private val isCasting: Boolean,
    private val isMuted: Boolean,
    private val hasCatchup: Boolean,
    private val isRecording: Boolean,
    private val isAfrEnabled: Boolean,
    private val onOpenSettings: () -> Unit,
    private val onCloseSettings: () -> Unit,
    private val onAudioTrackClick: () -> Unit,
    private val onSubtitleTrackClick: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onSearch: (String) -> Unit,
    private val onRefresh: () -> Unit,
    private val streamUrl: String?,
    private val connectionWarning: XtreamConnectionLimitWarning?,
    private val panelName: String?,
    private val alternateOffer: HealthSync.PanelAlternateOffer?,
    private val onUseAlternate: () -> Unit,
    private val onIgnoreAlternate: () -> Unit,
    private val currentProgram: EpgProgram?,
    private val nextProgram: EpgProgram?,
    private val todayPrograms: List<EpgProgram>,
    private val allPrograms: List<EpgProgram>,
    private val recordingState: StreamRecordingState?,
    private val onStartRecording: () -> Unit,
    private val onStopRecording: () -> Unit,
    private val showEpg: Boolean,
    private val showMiniPlayer: Boolean,
    private val isTablet: Boolean,
    private val hasNetwork: Boolean,
    private val isBuffering: Boolean,
    private val canCast: Boolean,
    private val canRecord: Boolean,
    private val showWarning: Boolean,
    private val showCatchupBanner: Boolean,
    private val onCatchup: () -> Unit,
    private val catchupIndex: Int?,
    private val onSkipBack: () -> Unit,
    private val skipSeconds: Int?,
    private val onSkipForward: () -> Unit,
    private val onToggleLock: () -> Unit,
    private val volumeLevel: Int?,
    private val onVolumeChanged: ((Int) -> Unit),
    private val onPlay: () -> Unit,
    private val onPause: () -> Unit,
    private val onStop: () -> Unit,
    private val catchupState: CatchupDownloadState?,
    private val onCatchupStart: (() -> Unit),
    private val onCatchupCancel: (() -> Unit),
    private val contentBuilder: @Composable (() -> Unit),
    private val timeoutMs: Long?,
    private val onTimeout: ((Any?) -> Unit),
    private val onReset: (() -> Unit),
    private val aspectRatio: Float,
    private val rotation: Int,
    private val onRotate: (() -> Unit),
    private val trailerContent: @Composable (() -> Unit),
    private val onPictureInPicture: (() -> Unit),
    private val onExitPip: (() -> Unit),
    private val pipEnabled: Boolean,
    private val onEnterPip: (() -> Unit),
    private val onDismissPip: (() -> Unit),
    private val queue: List<Any>?,
    private val shuffle: Boolean,
    private val history: List<Any>?,
    private val repeatMode: Boolean,
    private val autoplay: Boolean,
    private val subtitlesOn: Boolean,
    private val onSubtitleToggle: (() -> Unit),
    private val onStyleChanged: ((Boolean) -> Unit),
    private val onLanguageChanged: ((String) -> Unit),
    private val onEncodingChanged: ((String) -> Unit),
    private val onDelayChanged: ((Int) -> Unit),
    private val topPadding: Int,
    private val bottomPadding: Int,
    private val startPadding: Int,
    private val endPadding: Int,
    private val minWidth: Int,
    private val maxWidth: Int,
    private val minHeight: Int,
    private val maxHeight: Int,
    private val spacing: Int,
    private val iconSize: Int,
    private val textSize: Int,
    private val cornerRadius: Int,
    private val elevation: Int,
    private val maxLines: Int
) : Function2<Composer, Int, Unit> {
    // The Composer for the current composition and the changed bit flags are not read here; they
    // are only forwarded unchanged as the final two arguments. The object keeps no other state and
    // does nothing besides this call, so invoking it again with the same composer simply
    // recomposes the screen from the same captured values. Nothing is returned, matching
    // Function2's Unit result, and any exception thrown by recomposePlayerScreen passes straight
    // through to the caller.
    override fun invoke(composer: Composer, changed: Int) {
        // Every argument is passed by position, so its order must match the parameter order of
        // recomposePlayerScreen exactly. Many neighbours share a type, and swapping them would
        // still compile while sending values to the wrong place. The run topPadding through
        // maxLines is all Int, so exchanging minWidth and maxWidth would silently invert the size
        // bounds. The same holds for the many () -> Unit callbacks, such as onPlay, onPause and
        // onStop. onVolumeChange takes a Float and onVolumeChanged takes an Int; they are separate
        // fields, and both are passed.
        recomposePlayerScreen(channel, modifier, positionMs, title, subtitle, onSelectChannel, selectedIndex, onSeekTo, onVolumeChange, label, onQualityChange, isFullscreen, isPlaying, overlayContent, onBack, onRetry, errorMessage, onToggleFavorite, onShare, onShowInfo, onLock, controlsContent, bottomBarContent, onPrevious, onNext, isLive, speedIndex, onSpeedChange, isCasting, isMuted, hasCatchup, isRecording, isAfrEnabled, onOpenSettings, onCloseSettings, onAudioTrackClick, onSubtitleTrackClick, onDismiss, onSearch, onRefresh, streamUrl, connectionWarning, panelName, alternateOffer, onUseAlternate, onIgnoreAlternate, currentProgram, nextProgram, todayPrograms, allPrograms, recordingState, onStartRecording, onStopRecording, showEpg, showMiniPlayer, isTablet, hasNetwork, isBuffering, canCast, canRecord, showWarning, showCatchupBanner, onCatchup, catchupIndex, onSkipBack, skipSeconds, onSkipForward, onToggleLock, volumeLevel, onVolumeChanged, onPlay, onPause, onStop, catchupState, onCatchupStart, onCatchupCancel, contentBuilder, timeoutMs, onTimeout, onReset, aspectRatio, rotation, onRotate, trailerContent, onPictureInPicture, onExitPip, pipEnabled, onEnterPip, onDismissPip, queue, shuffle, history, repeatMode, autoplay, subtitlesOn, onSubtitleToggle, onStyleChanged, onLanguageChanged, onEncodingChanged, onDelayChanged, topPadding, bottomPadding, startPadding, endPadding, minWidth, maxWidth, minHeight, maxHeight, spacing, iconSize, textSize, cornerRadius, elevation, maxLines, composer, changed)
    }
}
