package com.obnofen.app.ui.screens

import android.view.KeyEvent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.focusable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
 * The guide's keys act on the selected channel and programme, at first the playing (else the first)
 * channel and its programme on now: up/down select another channel, left/right another programme,
 * OK and Enter tune the selected programme as its tap does, the keys the guideKeyMap setting binds
 * do their action, a held left/right scrolls the timeline.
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
    var channelId by remember { mutableStateOf(state.selectedChannel?.id) }
    var programStep by remember { mutableIntStateOf(0) }
    val channel = channels.firstOrNull { it.id == channelId } ?: state.selectedChannel ?: channels.firstOrNull()
    val programs = channel?.let { viewModel.programsForChannel(it) }.orEmpty()
    val onNow = programs.indexOfFirst { nowMs < it.stopMs }
    val program = if (programStep == 0) programs.nowAndNext(nowMs).first else programs.getOrNull(onNow + programStep)
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    val modifier = Modifier
        .focusRequester(focus)
        .onPreviewKeyEvent { event ->
            val key = event.nativeKeyEvent
            handleEpgGuideRemoteKey(key, state.parity, viewModel, channel, program, viewModel::openUnifiedSearch, onClose) ||
                holdScroll.onKeyEvent(key, scrollState, density) ||
                key.action == KeyEvent.ACTION_DOWN && when (key.keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                        val step = if (key.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) 1 else -1
                        channels.getOrNull(channels.indexOf(channel) + step)?.let { channelId = it.id; programStep = 0 }
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        val step = programStep + if (key.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 1 else -1
                        if (onNow + step in programs.indices) programStep = step
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (channel != null && program != null) viewModel.tuneEpgProgram(channel, program)
                        true
                    }
                    else -> false
                }
        }
        .focusable()
    return EpgGuideKeys(modifier, scrollState, channel, program)
}
