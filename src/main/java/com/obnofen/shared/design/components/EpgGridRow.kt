/*
 * Draws one row of the programme guide: a fixed-width name cell for the channel and, beside it, a
 * clipped strip in which each programme span that overlaps the loaded window and gets a viewport
 * position becomes an EpgProgramCell shifted right by its left offset. The channel comes from
 * visibleChannels by index and its spans from gridRows by channel id. EpgTimeline turns a span
 * into pixels from the grid layout's width and scale. Highlighting compares ids with the selected
 * and playing channel, and each cell's phase compares the span with nowMs.
 */
package com.obnofen.shared.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.obnofen.shared.epg.EpgGridLayout
import com.obnofen.shared.epg.EpgProgramSpan
import com.obnofen.shared.epg.EpgTimeline
import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.EpgProgram
import kotlin.math.roundToInt

/**
 * One channel of [EpgGridView]: the channel's name cell, then its programme cells placed by their
 * offset from [viewportStartState]. Cells outside the viewport are not composed.
 */
@Composable
fun EpgGridRow(
    channelIndex: Int,
    visibleChannels: List<Channel>,
    gridRows: Map<String, List<EpgProgramSpan>>,
    gridLayout: EpgGridLayout,
    windowStartMs: Long,
    windowStopMs: Long,
    selectedChannelId: String?,
    playingChannelId: String?,
    rowHeight: Dp,
    viewportStartState: Long,
    channelColumnWidth: Dp,
    timelineViewportWidth: Dp,
    channelLabel: (Channel) -> String,
    density: Density,
    nowMs: Long,
    selectedProgramStartMs: Long?,
    onProgramClick: (EpgProgram, Channel) -> Unit,
) {
    // Throws when channelIndex is outside visibleChannels, so callers must pass an index into that
    // same list.
    val channel = visibleChannels[channelIndex]
    // A channel with no entry in gridRows gets an empty strip, not an error.
    val spans = gridRows[channel.id].orEmpty()
    Row(Modifier.height(rowHeight)) {
        // The playing channel's name cell is tinted with a translucent primary colour; every other
        // channel's cell is transparent.
        Box(
            modifier = Modifier
                .width(channelColumnWidth)
                .height(rowHeight)
                .background(
                    if (channel.id == playingChannelId) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
                    else Color.Transparent,
                )
                .padding(horizontal = 8.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The selected channel's name is semibold, and a long name is cut to one line ending
            // in an ellipsis.
            Text(
                text = channelLabel(channel),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (channel.id == selectedChannelId) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Clipping cuts a cell placed partly beyond either edge of the strip at that edge.
        Box(Modifier.width(timelineViewportWidth).height(rowHeight).clipToBounds()) {
            for (span in spans) {
                // Spans wholly outside [windowStartMs, windowStopMs) are skipped, and touching an
                // end counts as outside: with a 18:00 to 21:00 window, a 17:00 to 18:00 span is
                // skipped while 17:30 to 18:30 is kept.
                if (span.stopMs <= windowStartMs || span.startMs >= windowStopMs) continue
                // A null position drops the span without composing a cell.
                val pos = EpgTimeline.spanPositionInViewport(
                    span = span,
                    viewportStartMs = viewportStartState,
                    viewportWidthPx = gridLayout.viewportWidthPx,
                    rowPxPerMinute = gridLayout.pxPerMinute,
                ) ?: continue
                val program = span.program
                // The checks run in order: a span that ended by nowMs is past, otherwise one that
                // has started is live, and the rest are future; a stop equal to now counts as
                // past, a start equal to now as live.
                val phase = when {
                    span.stopMs <= nowMs -> EpgProgramPhase.PAST
                    span.startMs <= nowMs -> EpgProgramPhase.LIVE
                    else -> EpgProgramPhase.FUTURE
                }
                // A span without a programme shows the channel label and ignores clicks. A cell is
                // selected only on the selected channel and when its programme starts at
                // selectedProgramStartMs. The width is converted from px with the passed density,
                // the left offset is rounded to whole pixels, and a cell narrower than
                // MIN_TEXT_CARD_WIDTH_PX drops its text.
                EpgProgramCell(
                    title = program?.title ?: channelLabel(channel),
                    width = with(density) { pos.widthPx.toDp() },
                    phase = phase,
                    selected = channel.id == selectedChannelId && program != null &&
                        program.startMs == selectedProgramStartMs,
                    onClick = { if (program != null) onProgramClick(program, channel) },
                    modifier = Modifier
                        .height(rowHeight)
                        .offset { IntOffset(pos.leftPx.roundToInt(), 0) },
                    showText = pos.widthPx >= EpgTimeline.MIN_TEXT_CARD_WIDTH_PX,
                )
            }
        }
    }
}
