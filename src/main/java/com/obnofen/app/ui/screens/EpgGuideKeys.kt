package com.obnofen.app.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.focusable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalDensity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.app.ui.components.EpgHoldScrollController
import com.obnofen.app.ui.components.handleEpgGuideRemoteKey

/** The guide's remote keys: the modifier that takes them, the timeline's scroll, and the channel and programme they act on. */
internal class EpgGuideKeys(val modifier: Modifier, val scrollState: ScrollState, val channel: Channel?, val program: EpgProgram?)

/**
 * The guide's keys act on the playing (else the first) channel and its programme on now: the keys
 * the guideKeyMap setting binds do their action, a held left/right scrolls the timeline.
 */
@Composable
internal fun rememberEpgGuideKeys(
    state: ObnofenUiState,
    viewModel: ObnofenViewModel,
    channels: List<Channel>,
    nowMs: Long,
    onClose: () -> Unit,
): EpgGuideKeys {
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    val holdScroll = remember(scope) { EpgHoldScrollController(scope) }
    val density = LocalDensity.current.density
    val focus = remember { FocusRequester() }
    val channel = state.selectedChannel ?: channels.firstOrNull()
    val program = channel?.let { viewModel.programsForChannel(it).nowAndNext(nowMs).first }
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    val modifier = Modifier
        .focusRequester(focus)
        .onPreviewKeyEvent { event ->
            handleEpgGuideRemoteKey(event.nativeKeyEvent, state.parity, viewModel, channel, program, viewModel::openUnifiedSearch, onClose) ||
                holdScroll.onKeyEvent(event.nativeKeyEvent, scrollState, density)
        }
        .focusable()
    return EpgGuideKeys(modifier, scrollState, channel, program)
}
