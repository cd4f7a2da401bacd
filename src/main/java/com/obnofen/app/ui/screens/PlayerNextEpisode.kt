package com.obnofen.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.model.SeriesEpisode
import com.obnofen.app.ui.BingeSeasonPromptState
import com.obnofen.app.ui.NextEpisodeCountdownState
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import kotlinx.coroutines.delay

private const val NEXT_EPISODE_COUNTDOWN_SEC = 10

/** The series' episode playing now, or null. */
private fun ObnofenUiState.playingEpisode(): SeriesEpisode? = seriesSeasons.flatMap { it.episodes }.firstOrNull { it.id == selectedChannel?.id }

/** The episode after the one playing, through the seasons in order; null after the last one. */
private fun ObnofenUiState.nextEpisode(): SeriesEpisode? {
    val episodes = seriesSeasons.sortedBy { it.seasonNumber }.flatMap { it.episodes }
    val index = episodes.indexOfFirst { it.id == selectedChannel?.id }
    return if (index < 0) null else episodes.getOrNull(index + 1)
}

/**
 * At an episode's end with auto-next on: counts down to the next episode; at a season's end it asks
 * whether to go on to the next season, unless binge mode goes on without asking.
 */
internal fun ObnofenViewModel.onEpisodeEnded() = show { s ->
    val playing = s.playingEpisode()
    val next = s.nextEpisode()
    when {
        !s.autoNextEpisodeEnabled || playing == null || next == null -> s
        next.seasonNum != playing.seasonNum && !s.bingeModeEnabled -> s.copy(bingeSeasonPrompt = BingeSeasonPromptState(next.seasonNum, next))
        else -> s.copy(nextEpisodeCountdown = NextEpisodeCountdownState(NEXT_EPISODE_COUNTDOWN_SEC))
    }
}

internal fun ObnofenViewModel.cancelNextEpisode() = show { it.copy(nextEpisodeCountdown = null) }

internal fun ObnofenViewModel.dismissBingeSeasonPrompt() = show { it.copy(bingeSeasonPrompt = null) }

/** Plays the first episode of the next season the prompt asked about. */
internal fun ObnofenViewModel.confirmBingeNextSeason() {
    val pending = state.value.bingeSeasonPrompt?.pendingEpisode ?: return
    dismissBingeSeasonPrompt()
    playEpisode(pending)
}

/** Runs the next-episode countdown a second at a time and plays the next episode at its end. */
@Composable
internal fun NextEpisodeCountdownEffect(countdown: NextEpisodeCountdownState?, viewModel: ObnofenViewModel) {
    LaunchedEffect(countdown) {
        if (countdown == null) return@LaunchedEffect
        delay(1_000L)
        if (countdown.secondsRemaining > 1) {
            viewModel.show { it.copy(nextEpisodeCountdown = NextEpisodeCountdownState(countdown.secondsRemaining - 1)) }
            return@LaunchedEffect
        }
        val next = viewModel.state.value.nextEpisode()
        viewModel.cancelNextEpisode()
        next?.let(viewModel::playEpisode)
    }
}

/** The player's next-episode countdown (cancellable) and its next-season prompt. */
@Composable
internal fun BoxScope.NextEpisodeLayer(params: MultiViewPrimaryPlayerParams) {
    params.nextEpisodeCountdownSec?.let { seconds ->
        Row(Modifier.align(Alignment.BottomEnd).padding(16.dp).background(Color.Black.copy(alpha = 0.6f)), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.next_episode_countdown, seconds), color = Color.White, modifier = Modifier.padding(8.dp))
            params.onCancelNextEpisode?.let { TextButton(it) { Text(stringResource(R.string.cancel)) } }
        }
    }
    params.bingeSeasonNumber?.let { season ->
        val dismiss = params.onDismissBingeSeasonPrompt ?: {}
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(stringResource(R.string.binge_next_season_prompt)) },
            confirmButton = { TextButton({ params.onConfirmBingeNextSeason?.invoke() }) { Text(stringResource(R.string.binge_next_season_number, season)) } },
            dismissButton = { TextButton(dismiss) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
