/*
 * Draws a programme guide in Compose as a fixed channel column beside a time axis whose width and
 * scale come from EpgTimeline.computeGridLayout. Programmes are indexed by channel once, then cut
 * to the window for each visible channel into rows keyed by channel id. One horizontal ScrollState
 * holds the timeline position, and every pixel value it takes is converted back into
 * viewportStartMs. That value places the header slots, the now line and each EpgGridRow. Separate
 * effects scroll to the current time when allowed and bring the selected channel's row into view.
 */
package com.obnofen.shared.design.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.obnofen.shared.epg.EpgTimeline
import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.EpgProgram
import com.obnofen.shared.playlist.ChannelNameNormalizer
import kotlin.math.roundToInt

/**
 * Programme guide grid: a channel column, 30-minute time slots in the header and a "Now" line.
 */
@Composable
fun EpgGridView(
    channels: List<Channel>,
    programs: List<EpgProgram>,
    windowStartMs: Long,
    windowStopMs: Long,
    rowCount: Int,
    nowMs: Long = remember { System.currentTimeMillis() },
    selectedChannelId: String? = null,
    selectedProgramStartMs: Long? = null,
    playingChannelId: String? = null,
    onProgramClick: (EpgProgram, Channel) -> Unit,
    modifier: Modifier = Modifier,
    autoScrollToNow: Boolean = true,
    channelLabel: (Channel) -> String = ChannelNameNormalizer::previewName,
    scheduleGapTitle: String = "No information",
    horizontalScrollState: ScrollState? = null,
) {
    // At least five channels are kept even when rowCount is smaller, so rowCount 3 with ten
    // channels still yields five rows, while a list shorter than five is kept whole.
    val visibleChannels = channels.take(rowCount.coerceAtLeast(5))
    // The per-channel index is rebuilt only when the programs list itself changes, not on every
    // recomposition.
    val programsByChannel = remember(programs) { EpgTimeline.indexProgramsByChannel(programs) }
    // channelLabel and scheduleGapTitle are not keys here, so changing only them leaves the cached
    // rows as they were until a key changes.
    val gridRows = remember(visibleChannels, programsByChannel, windowStartMs, windowStopMs) {
        visibleChannels.associate { channel ->
            val epgId = channel.epgId ?: channel.id
            // The channel's display label is passed as the placeholder title, and scheduleGapTitle
            // is passed for schedule gaps.
            channel.id to EpgTimeline.programsForChannelIndexed(
                programsByChannel = programsByChannel,
                channelEpgId = epgId,
                windowStartMs = windowStartMs,
                windowStopMs = windowStopMs,
                placeholderTitle = channelLabel(channel),
                scheduleGapTitle = scheduleGapTitle,
            )
        }
    }
    // A caller-supplied state lets code outside this grid share or drive the horizontal position;
    // otherwise a local one is remembered.
    val horizontalScroll = horizontalScrollState ?: rememberScrollState()
    val slots = EpgTimeline.buildSlots(windowStartMs, windowStopMs, 30)
    // Both ends are inclusive, so a nowMs equal to windowStopMs still counts as on the axis.
    val nowOnAxis = nowMs in windowStartMs..windowStopMs
    val channelColumnWidth = 208.dp
    val rowHeight = 52.dp
    val headerHeight = 38.dp
    val density = LocalDensity.current
    val windowMinutes = ((windowStopMs - windowStartMs) / 60_000.0).coerceAtLeast(1.0)

    BoxWithConstraints(modifier = modifier.fillMaxSize().padding(8.dp)) {
        // The timeline gets whatever width the channel column leaves, floored at 1 px so the
        // layout never divides by a zero width.
        val timelineViewportPx = with(density) {
            (maxWidth - channelColumnWidth).toPx().coerceAtLeast(1f)
        }
        val gridLayout = remember(timelineViewportPx, gridRows, windowStartMs, windowStopMs) {
            EpgTimeline.computeGridLayout(
                viewportWidthPx = timelineViewportPx,
                windowStartMs = windowStartMs,
                windowStopMs = windowStopMs,
                spansByChannel = gridRows.values,
            )
        }
        val timelineScrollWidth = with(density) { gridLayout.timelineWidthPx.toDp() }
        val timelineViewportWidth = with(density) { gridLayout.viewportWidthPx.toDp() }
        val pxPerMinute = gridLayout.pxPerMinute
        // The viewport start falls back to the window start whenever the window changes, before
        // either effect below has run.
        var viewportStartMs by remember(windowStartMs, windowStopMs) { mutableLongStateOf(windowStartMs) }
        // This is recomputed from viewportStartMs, so the now line moves with each scroll step.
        val nowLineOffset = with(density) {
            EpgTimeline.nowOffsetInViewport(nowMs, viewportStartMs, pxPerMinute).toDp()
        }
        // The effect restarts when the window, the flag, the current time or the scale changes, so
        // a new nowMs re-centres the view.
        LaunchedEffect(
            windowStartMs,
            windowStopMs,
            autoScrollToNow,
            nowOnAxis,
            nowMs,
            pxPerMinute,
        ) {
            // With auto-scroll off or a timeline that fits, the viewport stays at the window start
            // and the scroll state is left untouched.
            if (!autoScrollToNow || !gridLayout.scrollable) {
                viewportStartMs = windowStartMs
                return@LaunchedEffect
            }
            // When now lies outside the window, the view is reset to the window's left edge.
            if (!nowOnAxis) {
                viewportStartMs = windowStartMs
                horizontalScroll.scrollTo(0)
                return@LaunchedEffect
            }
            // A null result from the helper falls back to scroll position 0.
            val target = EpgTimeline.horizontalScrollPxForNow(
                density = density,
                nowMs = nowMs,
                windowStartMs = windowStartMs,
                windowStopMs = windowStopMs,
                pxPerMinute = pxPerMinute,
                timelineWidthPx = gridLayout.timelineWidthPx,
                viewportWidthPx = gridLayout.viewportWidthPx,
            ) ?: 0
            horizontalScroll.scrollTo(target)
            // The viewport start is set straight away from the target rather than waiting for the
            // scroll collector to report it.
            viewportStartMs = gridLayout.viewportStartForScroll(
                windowStartMs = windowStartMs,
                pxPerMinute = pxPerMinute,
                scrollPx = target,
                windowStopMs = windowStopMs,
            )
        }
        LaunchedEffect(
            horizontalScroll,
            windowStartMs,
            windowStopMs,
            gridLayout,
        ) {
            // snapshotFlow emits each new scroll value, whether it comes from the user or from
            // scrollTo, and maps it to a start time. The effect restarts with a new gridLayout, so
            // the current scale is always used.
            snapshotFlow { horizontalScroll.value }.collect { scrollPx ->
                viewportStartMs = gridLayout.viewportStartForScroll(
                    windowStartMs = windowStartMs,
                    pxPerMinute = pxPerMinute,
                    scrollPx = scrollPx,
                    windowStopMs = windowStopMs,
                )
            }
        }
        Column(modifier = Modifier.fillMaxSize()) {
            Row {
                // This empty cell over the channel column keeps the slot labels aligned with the
                // programme area below.
                Box(Modifier.width(channelColumnWidth).height(headerHeight))
                Box(Modifier.width(timelineViewportWidth).height(headerHeight)) {
                    // Horizontal gap between slot cells, proportional to the viewport width.
                    val gapPx = 0.0042f * gridLayout.viewportWidthPx
                    // Each slot is placed by an absolute offset from the viewport start, so slots
                    // scroll without being in a scrolling container.
                    slots.forEach { slot ->
                        val minutes = (slot.stopMs - slot.startMs) / 60_000.0
                        // For example, a 30-minute slot at 4 px per minute is 120 px wide.
                        val naturalWidthPx = minutes.toFloat() * pxPerMinute
                        // Half the gap is added to the start, so the gap is split evenly between
                        // neighbours. With a 1000 px viewport the gap is 4.2 px, giving a 115.8 px
                        // slot starting 2.1 px late.
                        val offsetPx = EpgTimeline.timeOffsetInViewport(
                            timeMs = slot.startMs,
                            viewportStartMs = viewportStartMs,
                            pxPerMinute = pxPerMinute,
                        ) + gapPx / 2f
                        val widthPx = (naturalWidthPx - gapPx).coerceAtLeast(0f)
                        // Slots lying wholly left or right of the viewport are skipped and not
                        // composed.
                        if (offsetPx + widthPx < 0f || offsetPx > gridLayout.viewportWidthPx) return@forEach
                        val slotWidth = with(density) {
                            // The drawn width never falls below 40 dp, even when that makes a slot
                            // overlap the next one.
                            widthPx.toDp().coerceAtLeast(40.dp)
                        }
                        EpgTimelineSlot(
                            label = slot.label,
                            width = slotWidth,
                            modifier = Modifier
                                .height(headerHeight)
                                .offset { IntOffset(offsetPx.roundToInt(), 0) },
                        )
                    }
                    if (nowOnAxis) {
                        // A zero-width box at the now offset lets the line centre itself exactly
                        // on that x position.
                        Box(
                            modifier = Modifier
                                .offset(x = nowLineOffset)
                                .width(0.dp)
                                .height(headerHeight),
                            contentAlignment = Alignment.TopCenter,
                        ) {
                            EpgNowLine()
                        }
                    }
                }
                // The scroll state gets its range from a zero-size box holding a spacer as wide as
                // the whole timeline, so scrollTo has a maximum to clamp against; without it the
                // offsets above could never move.
                if (gridLayout.scrollable) {
                    Box(
                        Modifier
                            .size(0.dp)
                            .horizontalScroll(horizontalScroll),
                    ) {
                        Spacer(
                            Modifier
                                .width(timelineScrollWidth)
                                .height(1.dp),
                        )
                    }
                }
            }
            // When the selection or the rows change, a selected row not wholly shown is scrolled
            // to the top (or as far as the list goes).
            val rowsState = rememberLazyListState()
            // indexOfFirst gives -1 for a null or unknown selection, and then nothing is scrolled.
            LaunchedEffect(selectedChannelId, visibleChannels) {
                val index = visibleChannels.indexOfFirst { it.id == selectedChannelId }
                val layout = rowsState.layoutInfo
                // A row counts as shown only if both its top and bottom lie inside the viewport; a
                // partly clipped row is scrolled as well.
                val shown = layout.visibleItemsInfo.any {
                    it.key == selectedChannelId && it.offset >= 0 && it.offset + it.size <= layout.viewportEndOffset
                }
                // scrollToItem brings the row to the top, or as far as the list can go near its
                // end.
                if (index >= 0 && !shown) rowsState.scrollToItem(index)
            }
            LazyColumn(modifier = Modifier.fillMaxSize(), state = rowsState) {
                // Rows are keyed by channel id, so row state follows its channel when the list
                // reorders; duplicate ids among the visible channels would give duplicate keys,
                // which LazyColumn does not accept.
                items(
                    count = visibleChannels.size,
                    key = { index -> visibleChannels[index].id },
                    contentType = { null },
                ) { channelIndex ->
                    EpgGridRow(
                        channelIndex = channelIndex,
                        visibleChannels = visibleChannels,
                        gridRows = gridRows,
                        gridLayout = gridLayout,
                        windowStartMs = windowStartMs,
                        windowStopMs = windowStopMs,
                        selectedChannelId = selectedChannelId,
                        playingChannelId = playingChannelId,
                        rowHeight = rowHeight,
                        viewportStartState = viewportStartMs,
                        channelColumnWidth = channelColumnWidth,
                        timelineViewportWidth = timelineViewportWidth,
                        channelLabel = channelLabel,
                        density = density,
                        nowMs = nowMs,
                        selectedProgramStartMs = selectedProgramStartMs,
                        onProgramClick = onProgramClick,
                    )
                }
            }
        }
    }
}
