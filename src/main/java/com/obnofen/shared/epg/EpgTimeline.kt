/*
 * Turns EPG programs into a horizontal guide timeline: it picks a guide window aligned to
 * half-hour boundaries, splits one channel's programs into spans that cover that window, and
 * converts spans between milliseconds and pixels for a viewport of given width and scale. A
 * typical path is windowForNow or windowForGuide, then programsForChannel or
 * programsForChannelIndexed, then computeRowLayout or rowPxPerMinute, then coalesceDisplaySpans,
 * then spanPositionInViewport for each card. For crowded rows it compacts the row by merging cards
 * too narrow to read and by capping how many cards are visible. The "airing now" card is found
 * with resolveAiringDisplaySpanKey and later matched with isDisplaySpanAiringNow. The object holds
 * no mutable state; the only outside inputs are the default clock and the device time zone.
 */
package com.obnofen.shared.epg

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.EpgProgram
import java.util.TimeZone
import kotlin.math.roundToInt

object EpgTimeline {
    /**
     * Default scale used by spanWidthDp and nowOffsetDp when the caller passes no measured scale.
     */
    const val PX_PER_MINUTE = 4f
    const val SLOT_MINUTES = 30
    /**
     * Lower clamp and fallback slot length, in minutes, that rowPxPerMinute uses when it picks a
     * typical card duration.
     */
    const val NARROW_SLOT_MINUTES = 10f
    const val DEFAULT_SCHEDULE_GAP_TITLE = "No information"
    const val GUIDE_PAST_HOURS = 1
    const val GUIDE_FUTURE_HOURS = 2
    const val GUIDE_SHIFT_HOURS = 2
    /**
     * Rows with at most this many program-carrying spans are never compacted by
     * resolveMaxVisibleCards.
     */
    const val MAX_CARDS_WITHOUT_COMPACTION = 5
    const val MAX_VISIBLE_NARROW_CARDS = 8
    const val MAX_VISIBLE_PROGRAM_CARDS = 6
    /**
     * Three minutes, the same length that isSpuriousGapFiller compares against inline.
     */
    const val MIN_GAP_FILLER_DURATION_MS = 180_000L

    /** Fraction of the viewport width left as a gap between adjacent cards. */
    const val PROG_GAP_FRACTION = 0.0042f

    /** Largest gap closed between adjacent programs on wide rows. */
    const val WIDE_ROW_BRIDGE_GAP_MS = 20 * 60_000L

    /** Largest gap closed between adjacent programs on crowded rows. */
    const val CROWDED_ROW_BRIDGE_GAP_MS = 10 * 60_000L
    /**
     * Cards narrower than this are not rendered on wide rows, and viewportVisible does not count
     * them as visible.
     */
    const val MIN_WIDE_ROW_CARD_WIDTH_PX = 6f
    /** Minimum card width for showing text on wide rows. */
    const val MIN_WIDE_ROW_TEXT_WIDTH_PX = 32f
    /**
     * On crowded rows this width is the threshold for rendering a card and for showing its text,
     * and it is the fallback merge threshold.
     */
    const val MIN_TEXT_CARD_WIDTH_PX = 44f
    /** Room left of the now line when the grid scrolls to now. */
    val NOW_LEAD_MARGIN = 48.dp

    /**
     * Fits the whole window into the lane width. Both inputs are floored, at one minute and at 1
     * dp, so the division is never by zero. The scale is in dp per minute because it uses the Dp
     * value, so a 360 dp lane over 180 minutes gives 2.
     */
    fun laneMetrics(
        laneViewportWidth: Dp,
        windowStartMs: Long,
        windowStopMs: Long,
    ): EpgLaneMetrics {
        val totalMinutes = ((windowStopMs - windowStartMs) / 60_000.0).coerceAtLeast(1.0)
        val timelineWidth = laneViewportWidth.coerceAtLeast(1.dp)
        val pxPerMinute = timelineWidth.value / totalMinutes.toFloat()
        return EpgLaneMetrics(timelineWidth, pxPerMinute)
    }

    /** Left offset and width of [span] as fractions of the window, clamped to 0..1. */
    fun spanLaneFractions(
        span: EpgProgramSpan,
        windowStartMs: Long,
        windowStopMs: Long,
    ): Pair<Float, Float> {
        // The window length is floored at 1 ms. Left and width are clamped independently, so a
        // span that starts before the window gets left 0 and keeps its full width fraction.
        // Example: window 0–180 min and span 30–90 min give 1/6 and 1/3.
        val windowDurationMs = (windowStopMs - windowStartMs).toFloat().coerceAtLeast(1f)
        val leftFrac = (span.startMs - windowStartMs) / windowDurationMs
        val widthFrac = (span.stopMs - span.startMs) / windowDurationMs
        return leftFrac.coerceIn(0f, 1f) to widthFrac.coerceIn(0f, 1f)
    }

    /**
     * The guide window starts GUIDE_PAST_HOURS before now and ends GUIDE_FUTURE_HOURS after it,
     * both then rounded outward by windowForNow.
     */
    fun windowForGuide(nowMs: Long = System.currentTimeMillis()): Pair<Long, Long> =
        windowForNow(nowMs, GUIDE_PAST_HOURS, GUIDE_FUTURE_HOURS)

    /** Round window start/end to half-hour boundaries. */
    fun windowForNow(
        nowMs: Long = System.currentTimeMillis(),
        pastHours: Int = GUIDE_PAST_HOURS,
        futureHours: Int = GUIDE_FUTURE_HOURS,
    ): Pair<Long, Long> {
        // Past hours are floored at 0 and future hours at 1, so the window always extends at least
        // one hour ahead. Rounding works on epoch milliseconds, so the boundaries are half hours
        // in UTC. Example: now 10:10 UTC gives a raw range of 09:10–12:10, which rounds to
        // 09:00–12:30.
        val slotMs = SLOT_MINUTES * 60_000L
        val startRaw = nowMs - pastHours.coerceAtLeast(0) * 3_600_000L
        val stopRaw = nowMs + futureHours.coerceAtLeast(1) * 3_600_000L
        val start = startRaw - (startRaw % slotMs)
        // The outer modulo keeps an already aligned stop where it is, instead of pushing it a
        // whole slot later.
        val stop = stopRaw + (slotMs - stopRaw % slotMs) % slotMs
        return start to stop
    }

    /**
     * Moves both edges by the same amount, so the window length is kept; negative hours move it
     * earlier.
     */
    fun shiftWindow(windowStartMs: Long, windowStopMs: Long, hours: Int): Pair<Long, Long> {
        val delta = hours * 3_600_000L
        return (windowStartMs + delta) to (windowStopMs + delta)
    }

    /**
     * Cuts the window into consecutive slots labelled with local clock time. The slot length is
     * floored at 15 minutes, and the last slot is cut short at windowStopMs. The result is empty
     * when stop is not after start. Example: 09:00–12:30 with 30-minute slots gives 7 slots.
     */
    fun buildSlots(
        windowStartMs: Long,
        windowStopMs: Long,
        slotMinutes: Int = SLOT_MINUTES,
    ): List<EpgTimelineSlot> {
        val slotMs = slotMinutes.coerceAtLeast(15) * 60_000L
        val slots = mutableListOf<EpgTimelineSlot>()
        var cursor = windowStartMs
        while (cursor < windowStopMs) {
            val slotStop = minOf(cursor + slotMs, windowStopMs)
            slots.add(
                EpgTimelineSlot(
                    cursor,
                    slotStop,
                    formatSlotLabel(cursor),
                ),
            )
            cursor = slotStop
        }
        return slots
    }

    /**
     * Expects a map built by indexProgramsByChannel. Its lists are sorted by start and filtering
     * keeps that order, which spansForChannelPrograms depends on. The overlap test is half-open,
     * so a program ending exactly at windowStartMs is excluded.
     */
    fun programsForChannelIndexed(
        programsByChannel: Map<String, List<EpgProgram>>,
        channelEpgId: String,
        windowStartMs: Long,
        windowStopMs: Long,
        placeholderTitle: String? = null,
        scheduleGapTitle: String = DEFAULT_SCHEDULE_GAP_TITLE,
    ): List<EpgProgramSpan> {
        // Looked up under the same normalized key that indexProgramsByChannel groups by; an
        // unknown channel produces a single span with no program.
        val key = normalizeEpgChannelId(channelEpgId)
        val channelPrograms = programsByChannel[key]
            ?.filter { it.startMs < windowStopMs && it.stopMs > windowStartMs }
            .orEmpty()
        return spansForChannelPrograms(channelPrograms, channelEpgId, windowStartMs, windowStopMs, placeholderTitle, scheduleGapTitle)
    }

    /** Programs grouped by normalized channel id, each list sorted by start time. */
    fun indexProgramsByChannel(programs: List<EpgProgram>): Map<String, List<EpgProgram>> =
        programs
            .groupBy { normalizeEpgChannelId(it.channelId) }
            .mapValues { (_, list) -> list.sortedBy { it.startMs } }

    /**
     * Gives the same kind of result from an unindexed list by matching ids with epgIdsMatch and
     * sorting here, so each call scans every program.
     */
    fun programsForChannel(
        programs: List<EpgProgram>,
        channelEpgId: String,
        windowStartMs: Long,
        windowStopMs: Long,
        placeholderTitle: String? = null,
        scheduleGapTitle: String = DEFAULT_SCHEDULE_GAP_TITLE,
    ): List<EpgProgramSpan> {
        val channelPrograms = programs
            .filter { epgIdsMatch(it.channelId, channelEpgId) }
            .filter { it.startMs < windowStopMs && it.stopMs > windowStartMs }
            .sortedBy { it.startMs }

        return spansForChannelPrograms(channelPrograms, channelEpgId, windowStartMs, windowStopMs, placeholderTitle, scheduleGapTitle)
    }

    /**
     * Requires channelPrograms sorted by start. Walks a cursor across the window so that
     * consecutive spans touch without overlap. Interior holes become titled gap spans, and the
     * time after the last program becomes a span with no program. Example: window 09:00–12:00 with
     * programs A 08:30–09:30 and B 09:45–11:00 gives A 09:00–09:30, gap 09:30–09:45, B
     * 09:45–11:00, and empty 11:00–12:00.
     */
    private fun spansForChannelPrograms(
        channelPrograms: List<EpgProgram>,
        channelEpgId: String,
        windowStartMs: Long,
        windowStopMs: Long,
        placeholderTitle: String? = null,
        scheduleGapTitle: String = DEFAULT_SCHEDULE_GAP_TITLE,
    ): List<EpgProgramSpan> {
        // With no programs, the whole window becomes one span with a null program rather than a
        // titled gap.
        if (channelPrograms.isEmpty()) {
            return listOf(
                EpgProgramSpan(
                    startMs = windowStartMs,
                    stopMs = windowStopMs,
                    program = null,
                ),
            )
        }

        val spans = mutableListOf<EpgProgramSpan>()
        // The cursor marks where covered time ends; every later span starts at or after it.
        var cursor = windowStartMs
        for (program in channelPrograms) {
            // Programs are clipped to the window, so the first and last spans never extend past
            // its edges.
            val start = program.startMs.coerceAtLeast(windowStartMs)
            val stop = program.stopMs.coerceAtMost(windowStopMs)
            // A program that ends at or before the cursor lies entirely under time already
            // covered, such as a duplicate or fully overlapped entry, and is dropped.
            if (stop <= cursor) continue
            // The hole before this program gets a filler program carrying the gap title, unlike
            // the trailing hole, which has a null program.
            if (start > cursor) {
                spans.add(
                    scheduleGapSpan(
                        channelEpgId = channelEpgId,
                        startMs = cursor,
                        stopMs = start,
                        scheduleGapTitle = scheduleGapTitle,
                    ),
                )
            }
            // A program that overlaps the previous one is trimmed to start at the cursor, so spans
            // never overlap.
            if (stop > maxOf(start, cursor)) {
                val effectiveStart = maxOf(start, cursor)
                // A short placeholder entry is folded into the span before it by extending that
                // span's stop. This includes a titled gap span. When there is no earlier span, or
                // the earlier span has a null program, no span covers that interval, but the
                // cursor still moves past it.
                if (isSpuriousGapFiller(program, effectiveStart, stop)) {
                    val previous = spans.lastOrNull()
                    if (previous != null && previous.program != null) {
                        spans[spans.lastIndex] = previous.copy(stopMs = stop)
                    }
                    cursor = maxOf(cursor, stop)
                    continue
                }
                spans.add(
                    EpgProgramSpan(
                        startMs = effectiveStart,
                        stopMs = stop,
                        program = program,
                    ),
                )
                cursor = maxOf(cursor, stop)
            }
        }
        // Time after the last program becomes a null-program span, so the row always reaches
        // windowStopMs.
        if (cursor < windowStopMs) {
            spans.add(EpgProgramSpan(startMs = cursor, stopMs = windowStopMs, program = null))
        }
        return spans
    }

    private fun scheduleGapSpan(
        channelEpgId: String,
        startMs: Long,
        stopMs: Long,
        scheduleGapTitle: String,
    ): EpgProgramSpan {
        // A blank custom title falls back to the default. Downstream code treats a custom title as
        // a gap only if isScheduleGapPlaceholder recognizes it.
        val title = scheduleGapTitle.trim().ifBlank { DEFAULT_SCHEDULE_GAP_TITLE }
        return EpgProgramSpan(
            startMs = startMs,
            stopMs = stopMs,
            program = fillerProgram(channelEpgId, title, startMs, stopMs),
        )
    }

    /**
     * Width is duration in minutes times the scale, never less than one minute's width. Example: a
     * 45-minute span at 4 per minute gives 180.
     */
    fun spanWidthDp(span: EpgProgramSpan, pxPerMinute: Float = PX_PER_MINUTE): Float {
        val minutes = spanDurationMinutes(span)
        return (minutes * pxPerMinute).toFloat().coerceAtLeast(pxPerMinute)
    }

    /**
     * A zero-length or inverted span counts as one minute, so every positioning helper gives it a
     * nonzero extent.
     */
    fun spanDurationMinutes(span: EpgProgramSpan): Double =
        ((span.stopMs - span.startMs) / 60_000.0).coerceAtLeast(1.0)

    /**
     * Grid at the base scale: the timeline is one viewport wide plus the scrollable remainder of the window.
     */
    fun computeGridLayout(
        viewportWidthPx: Float,
        windowStartMs: Long,
        windowStopMs: Long,
        @Suppress("UNUSED_PARAMETER") spansByChannel: Collection<List<EpgProgramSpan>> = emptyList(),
    ): EpgGridLayout {
        // At the base scale the whole window fits in the viewport, so scrollRangeMs is zero apart
        // from float rounding and the timeline ends up viewport wide. Example: 1800 px over 180
        // minutes gives 10 px per minute, 180 visible minutes, range 0, and width 1800.
        val viewportPx = viewportWidthPx.coerceAtLeast(1f)
        val pxPerMinute = basePxPerMinute(viewportPx, windowStartMs, windowStopMs)
        val scrollRangeMs = scrollRangeMs(windowStartMs, windowStopMs, viewportPx, pxPerMinute)
        val timelineWidthPx = if (scrollRangeMs <= 0L) {
            viewportPx
        } else {
            viewportPx + (scrollRangeMs / 60_000f) * pxPerMinute
        }
        return EpgGridLayout(
            viewportPx,
            timelineWidthPx,
            pxPerMinute,
        )
    }

    /**
     * Pairs the base scale with the crowded flag. It does not use the widened scale that
     * rowPxPerMinute computes for crowded rows.
     */
    fun computeRowLayout(
        spans: List<EpgProgramSpan>,
        viewportWidthPx: Float,
        windowStartMs: Long,
        windowStopMs: Long,
    ): EpgRowLayout {
        val pxPerMinute = basePxPerMinute(viewportWidthPx, windowStartMs, windowStopMs)
        val crowded = isRowCrowded(spans, viewportWidthPx, windowStartMs, windowStopMs)
        return EpgRowLayout(pxPerMinute, crowded)
    }

    fun basePxPerMinute(
        viewportWidthPx: Float,
        windowStartMs: Long,
        windowStopMs: Long,
    ): Float = viewportWidthPx.coerceAtLeast(1f) / windowDurationMinutes(windowStartMs, windowStopMs)

    /**
     * The scale is floored at 0.01 px per minute to avoid dividing by zero, and the result is
     * truncated to whole milliseconds.
     */
    fun visibleDurationMs(viewportWidthPx: Float, pxPerMinute: Float): Long =
        ((viewportWidthPx.coerceAtLeast(1f) / pxPerMinute.coerceAtLeast(0.01f)) * 60_000f).toLong()

    /**
     * How far the viewport's left edge can move past windowStartMs. It is zero when the viewport
     * already shows the whole window.
     */
    fun scrollRangeMs(
        windowStartMs: Long,
        windowStopMs: Long,
        viewportWidthPx: Float,
        basePxPerMinute: Float,
    ): Long {
        val windowMs = (windowStopMs - windowStartMs).coerceAtLeast(0L)
        val visibleMs = visibleDurationMs(viewportWidthPx, basePxPerMinute)
        return (windowMs - visibleMs).coerceAtLeast(0L)
    }

    fun clampViewportStartMs(
        viewportStartMs: Long,
        windowStartMs: Long,
        windowStopMs: Long,
        viewportWidthPx: Float,
        basePxPerMinute: Float,
    ): Long {
        // scrollRangeMs is never negative, so maxStart is never below windowStartMs and coerceIn
        // always receives a valid range.
        val maxStart = windowStartMs + scrollRangeMs(windowStartMs, windowStopMs, viewportWidthPx, basePxPerMinute)
        return viewportStartMs.coerceIn(windowStartMs, maxStart)
    }

    /** Left viewport edge for NOW, with optional breathing room before the now line (px on screen). */
    fun viewportStartForNow(
        nowMs: Long,
        windowStartMs: Long,
        windowStopMs: Long,
        viewportWidthPx: Float,
        basePxPerMinute: Float,
        leadMarginPx: Float = 0f,
    ): Long {
        // The on-screen margin is converted to time at the base scale. Example: 48 px at 10 px per
        // minute is 4.8 minutes, or 288_000 ms, before now.
        val leadMs = ((leadMarginPx / basePxPerMinute.coerceAtLeast(0.01f)) * 60_000f).toLong()
        val raw = nowMs - leadMs
        return clampViewportStartMs(raw, windowStartMs, windowStopMs, viewportWidthPx, basePxPerMinute)
    }

    /**
     * Inverse of viewportStartToScrollPx. Example: 300 px at 10 px per minute is 30 minutes after
     * windowStartMs, truncated to whole milliseconds.
     */
    fun scrollPxToViewportStartMs(
        scrollPx: Float,
        windowStartMs: Long,
        basePxPerMinute: Float,
    ): Long = (scrollPx / basePxPerMinute.coerceAtLeast(0.01f) * 60_000f).toLong() + windowStartMs

    /**
     * Scroll pixels equal elapsed minutes since windowStartMs times the base scale; the result is
     * negative for a start before the window.
     */
    fun viewportStartToScrollPx(
        viewportStartMs: Long,
        windowStartMs: Long,
        basePxPerMinute: Float,
    ): Float = (viewportStartMs - windowStartMs) / 60_000f * basePxPerMinute

    /**
     * Places a span relative to the viewport's left edge. Half the gap goes on the left and the
     * full gap is taken from the width, and the result is clipped to 0..viewportWidthPx. It
     * returns null when the span ends before the viewport, when the gap leaves no width, or when
     * the span starts at or past the right edge. Example: viewport 1000 px (gap 4.2 px) and a
     * 30-minute span starting 10 minutes in, at 10 px per minute, give left 102.1 and width 295.8.
     */
    fun spanPositionInViewport(
        span: EpgProgramSpan,
        viewportStartMs: Long,
        viewportWidthPx: Float,
        rowPxPerMinute: Float,
        progGapFraction: Float = PROG_GAP_FRACTION,
    ): EpgSpanPositionPx? {
        val gapPx = viewportWidthPx.coerceAtLeast(1f) * progGapFraction
        val durationMinutes = spanDurationMinutes(span).toFloat()
        val startOffsetMin = (span.startMs - viewportStartMs) / 60_000f
        val endOffsetMin = startOffsetMin + durationMinutes
        if (endOffsetMin <= 0f) return null
        val rawLeft = gapPx / 2f + startOffsetMin * rowPxPerMinute
        val rawWidth = (durationMinutes * rowPxPerMinute - gapPx).coerceAtLeast(0f)
        if (rawWidth <= 0f || rawLeft >= viewportWidthPx) return null
        val left = rawLeft.coerceAtLeast(0f)
        val width = (rawLeft + rawWidth).coerceAtMost(viewportWidthPx) - left
        if (width <= 0f) return null
        return EpgSpanPositionPx(left, width)
    }

    /**
     * Scroll position that shows [nowMs] [NOW_LEAD_MARGIN] right of the viewport's left edge, or null
     * when the timeline fits the viewport or now lies outside the window.
     */
    fun horizontalScrollPxForNow(
        density: Density,
        nowMs: Long,
        windowStartMs: Long,
        windowStopMs: Long,
        pxPerMinute: Float,
        timelineWidthPx: Float,
        viewportWidthPx: Float,
    ): Int? {
        // Returns null when nothing can scroll or when now lies outside the window; both window
        // edges count as inside.
        if (timelineWidthPx <= viewportWidthPx || nowMs !in windowStartMs..windowStopMs) return null
        // NOW_LEAD_MARGIN is in dp, so it is converted to pixels with the screen density before it
        // is turned into time.
        val leadPx = with(density) { NOW_LEAD_MARGIN.toPx() }
        val start = viewportStartForNow(nowMs, windowStartMs, windowStopMs, viewportWidthPx, pxPerMinute, leadPx)
        // The clamped start is converted back to pixels and rounded to whole pixels for the scroll
        // state.
        return viewportStartToScrollPx(start, windowStartMs, pxPerMinute).roundToInt()
    }

    /**
     * Not clamped: the result is negative for times before the viewport and larger than the
     * viewport width for times after it.
     */
    fun timeOffsetInViewport(timeMs: Long, viewportStartMs: Long, pxPerMinute: Float): Float =
        (timeMs - viewportStartMs) / 60_000f * pxPerMinute

    /** Horizontal px of [nowMs] from viewport left edge (same clock as EPG program blocks). */
    fun nowOffsetInViewport(
        nowMs: Long,
        viewportStartMs: Long,
        rowPxPerMinute: Float,
    ): Float = timeOffsetInViewport(nowMs, viewportStartMs, rowPxPerMinute)

    /**
     * Dragging content right (positive deltaPx) moves the start earlier, hence the sign flip.
     * Example: deltaPx −100 at 10 px per minute moves the start 10 minutes later, before clamping.
     */
    fun shiftViewportStartMs(
        viewportStartMs: Long,
        deltaPx: Float,
        windowStartMs: Long,
        windowStopMs: Long,
        viewportWidthPx: Float,
        basePxPerMinute: Float,
    ): Long {
        val deltaMs = ((-deltaPx / basePxPerMinute.coerceAtLeast(0.01f)) * 60_000f).toLong()
        return clampViewportStartMs(
            viewportStartMs + deltaMs,
            windowStartMs,
            windowStopMs,
            viewportWidthPx,
            basePxPerMinute,
        )
    }

    /** True when the row needs its visible cards capped. */
    fun isRowCrowded(
        spans: List<EpgProgramSpan>,
        viewportWidthPx: Float,
        windowStartMs: Long,
        windowStopMs: Long,
    ): Boolean = resolveMaxVisibleCards(spans, viewportWidthPx, windowStartMs, windowStopMs) != null

    /**
     * Crowded rows get a widened scale that makes a typical card reach viewport/cap wide. The
     * scale is capped so the longest program spans at most half the viewport, and the cap wins
     * over the widening. Example: viewport 1200 px, window 180 minutes (base 6.67), cap 8 (minimum
     * card 150 px), median 15 minutes, longest 60 minutes, gap 0.756 minutes: required 150/14.24 ≈
     * 10.53 and cap 600/59.24 ≈ 10.13, so the result is 10.13.
     */
    fun rowPxPerMinute(
        spans: List<EpgProgramSpan>,
        viewportWidthPx: Float,
        windowStartMs: Long,
        windowStopMs: Long,
        progGapFraction: Float = PROG_GAP_FRACTION,
    ): Float {
        val viewportPx = viewportWidthPx.coerceAtLeast(1f)
        val windowMinutes = windowDurationMinutes(windowStartMs, windowStopMs)
        val basePxPerMinute = viewportPx / windowMinutes
        val maxVisibleCards = resolveMaxVisibleCards(spans, viewportPx, windowStartMs, windowStopMs)
        return if (maxVisibleCards != null) {
            val minCardWidthPx = viewportPx / maxVisibleCards
            val programSpans = spans.filter { it.program != null }
            val spanWidthsPx = programSpans.map { spanDurationMinutes(it).toFloat() * basePxPerMinute }
            val allNarrow = spanWidthsPx.isNotEmpty() &&
                spanWidthsPx.all { it < viewportPx / MAX_VISIBLE_NARROW_CARDS }
            val baseDurations = programSpans.map { spanDurationMinutes(it).toFloat() }.sorted()
            // When every card is narrow, the shortest duration sets the scale. Otherwise the
            // median is used, clamped to 10..30 minutes; for an even count it is the upper middle
            // element.
            val slotMin = if (allNarrow) {
                baseDurations.minOrNull()?.coerceAtLeast(1f) ?: NARROW_SLOT_MINUTES
            } else if (baseDurations.isNotEmpty()) {
                baseDurations[baseDurations.size / 2].coerceIn(NARROW_SLOT_MINUTES, SLOT_MINUTES.toFloat())
            } else {
                NARROW_SLOT_MINUTES
            }
            val longestMin = baseDurations.maxOrNull() ?: slotMin
            // progGapFraction × windowMinutes is the card gap expressed in minutes at the base
            // scale. It is subtracted so the drawn width, not the raw duration, meets the target.
            val maxGapScaleCompensation =
                ((longestMin - progGapFraction * windowMinutes).coerceAtLeast(1f))
            val maxScaleForGaps =
                (0.5f * viewportPx) / maxGapScaleCompensation
            val gapCompensationMinutes =
                (slotMin - progGapFraction * windowMinutes).coerceAtLeast(1f)
            val requiredScaleForGaps =
                minCardWidthPx / gapCompensationMinutes
            val pxPerMinute = maxOf(basePxPerMinute, requiredScaleForGaps)
            pxPerMinute.coerceAtMost(maxScaleForGaps)
        } else {
            basePxPerMinute
        }
    }

    /**
     * Both inputs are floored, at 1 px and at one card, so the division is always defined.
     */
    fun minReadableCardWidthPx(viewportWidthPx: Float, maxVisibleCards: Int): Float =
        viewportWidthPx.coerceAtLeast(1f) / maxVisibleCards.coerceAtLeast(1)

    /**
     * The title is trimmed and compared case-insensitively against a fixed list of no-information
     * titles; a blank title also counts as a gap.
     */
    fun isScheduleGapPlaceholder(program: EpgProgram): Boolean {
        val title = program.title.trim()
        return title.isBlank() ||
            title.equals(DEFAULT_SCHEDULE_GAP_TITLE, ignoreCase = true) ||
            title.equals("Brak informacji", ignoreCase = true) ||
            title.equals("Keine Informationen", ignoreCase = true) ||
            title.equals("Pas d'information", ignoreCase = true) ||
            title.equals("No programme information", ignoreCase = true)
    }

    /** True only when the feed is non-empty and every program is a schedule-gap placeholder. */
    fun isPlaceholderOnlyEpg(programs: List<EpgProgram>): Boolean =
        programs.isNotEmpty() && programs.all { isScheduleGapPlaceholder(it) }

    /**
     * Produces display cards that carry a program; null-program spans are dropped, and the result
     * is empty when no span carries a program. Crowded rows first merge cards below the readable
     * width, then both row types bridge short gaps. Crowded rows that have both a cap and a
     * readable width are then limited to that many readable cards in the viewport.
     */
    fun coalesceDisplaySpans(
        spans: List<EpgProgramSpan>,
        viewportStartMs: Long,
        viewportWidthPx: Float,
        rowPxPerMinute: Float,
        crowded: Boolean,
        minReadableWidthPx: Float? = null,
        maxVisibleCards: Int? = null,
    ): List<EpgProgramSpan> {
        val programs = spans.filter { it.program != null }.sortedBy { it.startMs }
        if (programs.isEmpty()) return emptyList()
        // Cards narrower than this are merged into neighbours on crowded rows.
        val mergeThresholdPx = when {
            crowded && minReadableWidthPx != null -> minReadableWidthPx
            crowded -> MIN_TEXT_CARD_WIDTH_PX
            else -> MIN_WIDE_ROW_TEXT_WIDTH_PX
        }
        val readable = if (crowded) {
            coalesceUnreadableSpans(programs, viewportStartMs, viewportWidthPx, rowPxPerMinute, mergeThresholdPx)
        } else {
            programs
        }
        // Crowded rows bridge gaps of up to 10 minutes and wide rows gaps of up to 20 minutes.
        val bridged = bridgeScheduleGaps(readable, if (crowded) CROWDED_ROW_BRIDGE_GAP_MS else WIDE_ROW_BRIDGE_GAP_MS)
        if (!crowded || maxVisibleCards == null || minReadableWidthPx == null) {
            return bridged
        }
        return limitViewportVisibleCards(
            spans = bridged,
            viewportStartMs = viewportStartMs,
            viewportWidthPx = viewportWidthPx,
            rowPxPerMinute = rowPxPerMinute,
            minReadableWidthPx = minReadableWidthPx,
            maxVisibleCards = maxVisibleCards,
        )
    }

    /**
     * Merges programme cards narrower than [minReadableWidthPx] into the preceding card.
     *
     * Slivers before the first readable programme are folded into that programme's card.
     */
    private fun coalesceUnreadableSpans(
        programs: List<EpgProgramSpan>,
        viewportStartMs: Long,
        viewportWidthPx: Float,
        rowPxPerMinute: Float,
        minReadableWidthPx: Float,
    ): List<EpgProgramSpan> {
        // Merges in a single left-to-right pass. Gap placeholders pass through unchanged. A
        // readable card also takes over any pending leading run. An unreadable card merges into
        // whatever card was emitted last, placeholders included, and a narrow card with nothing
        // before it starts or extends the leading run.
        val out = mutableListOf<EpgProgramSpan>()
        var leadingRunStartMs: Long? = null
        var leadingRunStops = mutableListOf<EpgProgramSpan>()
        // Width is measured in the current viewport, so a card that is off-screen measures 0 and
        // counts as unreadable.
        fun spanWidthIsReadable(span: EpgProgramSpan): Boolean {
            val widthPx = spanPositionInViewport(span, viewportStartMs, viewportWidthPx, rowPxPerMinute)
                ?.widthPx ?: 0f
            return widthPx >= minReadableWidthPx
        }
        fun flushLeadingRun() {
            // The pending leading run becomes its own block, labelled with the program of its
            // longest member.
            if (leadingRunStartMs == null || leadingRunStops.isEmpty()) return
            out.add(
                EpgProgramSpan(
                    startMs = leadingRunStartMs!!,
                    stopMs = leadingRunStops.maxOf { it.stopMs },
                    program = dominantProgram(leadingRunStops),
                ),
            )
            leadingRunStartMs = null
            leadingRunStops = mutableListOf()
        }
        for (span in programs) {
            if (span.program?.let { isScheduleGapPlaceholder(it) } == true) {
                flushLeadingRun()
                out.add(span)
                continue
            }
            val readable = spanWidthIsReadable(span)
            if (readable) {
                if (leadingRunStartMs != null) {
                    // Swallow the leading sliver stops, then emit this real programme block.
                    val mergedStart = leadingRunStartMs!!
                    // The merged block starts where the run started and shows the program with the
                    // longest span among the run and this card.
                    val mergedProgram = dominantProgram(leadingRunStops + span) ?: span.program
                    leadingRunStartMs = null
                    leadingRunStops = mutableListOf()
                    out.add(span.copy(startMs = mergedStart, program = mergedProgram))
                } else {
                    out.add(span)
                }
                continue
            }
            if (out.isNotEmpty()) {
                // The merged block keeps the earlier card's start, and the later stop wins in case
                // the spans overlap.
                val last = out.removeLast()
                val merged = EpgProgramSpan(
                    startMs = last.startMs,
                    stopMs = maxOf(last.stopMs, span.stopMs),
                    program = dominantProgram(listOf(last, span)) ?: last.program,
                )
                out.add(merged)
            } else {
                if (leadingRunStartMs == null) {
                    leadingRunStartMs = span.startMs
                }
                leadingRunStops.add(span)
            }
        }
        // This branch is taken only when nothing at all was emitted, that is, every card was
        // unreadable and none was a gap placeholder.
        if (out.isEmpty() && programs.isNotEmpty()) {
            // Every candidate is too narrow for the viewport — still show a handful of readable blocks.
            return mergeProgramsIntoReadableBlocks(
                programs = programs,
                rowPxPerMinute = rowPxPerMinute,
                minReadableWidthPx = minReadableWidthPx,
                maxBlocks = MAX_VISIBLE_NARROW_CARDS,
            )
        }
        val leadStart = leadingRunStartMs
        if (leadStart != null && out.isNotEmpty()) {
            val last = out.removeLast()
            out.add(last.copy(startMs = minOf(last.startMs, leadStart)))
        }
        return out
    }

    /**
     * Groups adjacent programs into at most [maxBlocks] blocks, each at least readable width where possible.
     */
    private fun mergeProgramsIntoReadableBlocks(
        programs: List<EpgProgramSpan>,
        rowPxPerMinute: Float,
        minReadableWidthPx: Float,
        maxBlocks: Int,
    ): List<EpgProgramSpan> {
        // The target block length is the readable width converted to time at the row scale, with a
        // minimum of one minute. Example: 150 px at 10 px per minute is 15 minutes, so five-minute
        // programs are grouped in threes.
        if (programs.isEmpty()) return emptyList()
        val targetDurationMs =
            (minReadableWidthPx / rowPxPerMinute.coerceAtLeast(0.01f) * 60_000f).toLong().coerceAtLeast(60_000L)
        val blocks = mutableListOf<EpgProgramSpan>()
        var chunk = mutableListOf<EpgProgramSpan>()
        var chunkStart = 0L
        var chunkStop = 0L
        fun flushChunk() {
            if (chunk.isEmpty()) return
            blocks += EpgProgramSpan(chunkStart, chunkStop, dominantProgram(chunk))
            chunk = mutableListOf()
        }
        for (span in programs) {
            if (chunk.isEmpty()) {
                chunk += span
                chunkStart = span.startMs
                chunkStop = span.stopMs
            } else {
                chunk += span
                chunkStop = maxOf(chunkStop, span.stopMs)
            }
            val chunkDuration = chunkStop - chunkStart
            // Once maxBlocks − 1 blocks exist, everything that remains goes into the last chunk,
            // so the result never exceeds maxBlocks.
            val overCap = blocks.size >= maxBlocks - 1
            if (chunkDuration >= targetDurationMs && !overCap) {
                flushChunk()
            }
        }
        flushChunk()
        return blocks
    }

    /**
     * Repeatedly merges the narrowest visible card into the visible card to its left. It stops
     * when the viewport shows at most maxVisibleCards cards, all at least the readable width, or
     * when nothing visible remains. Each pass replaces two or more entries with one, so the list
     * shrinks until a stop condition is met.
     */
    private fun limitViewportVisibleCards(
        spans: List<EpgProgramSpan>,
        viewportStartMs: Long,
        viewportWidthPx: Float,
        rowPxPerMinute: Float,
        minReadableWidthPx: Float,
        maxVisibleCards: Int,
    ): List<EpgProgramSpan> {
        var current = spans
        while (true) {
            val visible = viewportVisible(current, viewportStartMs, viewportWidthPx, rowPxPerMinute)
            if (visible.isEmpty() ||
                (visible.size <= maxVisibleCards &&
                    visible.all { spanWidthPx(viewportStartMs, viewportWidthPx, rowPxPerMinute, it) >= minReadableWidthPx })
            ) {
                return current
            }
            // Index 0 is left out so that every candidate has a left neighbour; when only one card
            // is visible, the list is returned unchanged.
            val weakest = visible.indices
                .drop(1)
                .minByOrNull { spanWidthPx(viewportStartMs, viewportWidthPx, rowPxPerMinute, visible[it]) }
                ?: return current
            val left = visible[weakest - 1]
            val right = visible[weakest]
            val merged = EpgProgramSpan(
                startMs = left.startMs,
                stopMs = maxOf(left.stopMs, right.stopMs),
                program = dominantProgram(listOf(left, right)),
            )
            // indexOf uses data-class equality and finds the first equal entry. Entries lying
            // between the two visible cards, which are under 6 px wide in the viewport, are
            // absorbed into the merged block.
            val leftIdx = current.indexOf(left)
            val rightIdx = current.indexOf(right)
            if (leftIdx < 0 || rightIdx < 0) return current
            current = buildList {
                addAll(current.subList(0, leftIdx))
                add(merged)
                addAll(current.subList(rightIdx + 1, current.size))
            }
        }
    }

    /**
     * A card counts as visible only if it shows at least MIN_WIDE_ROW_CARD_WIDTH_PX inside the
     * viewport.
     */
    private fun viewportVisible(
        current: List<EpgProgramSpan>,
        viewportStartMs: Long,
        viewportWidthPx: Float,
        rowPxPerMinute: Float,
    ): List<EpgProgramSpan> = current.filter { span ->
        spanPositionInViewport(span, viewportStartMs, viewportWidthPx, rowPxPerMinute)
            ?.widthPx
            ?.let { it >= MIN_WIDE_ROW_CARD_WIDTH_PX } == true
    }

    /**
     * Returns 0 for spans that spanPositionInViewport rejects, such as off-screen spans, so those
     * always rank as narrowest.
     */
    private fun spanWidthPx(
        viewportStartMs: Long,
        viewportWidthPx: Float,
        rowPxPerMinute: Float,
        span: EpgProgramSpan,
    ): Float =
        spanPositionInViewport(span, viewportStartMs, viewportWidthPx, rowPxPerMinute)?.widthPx ?: 0f

    /** Program of the longest span that carries one. */
    private fun dominantProgram(spans: List<EpgProgramSpan>): EpgProgram? =
        spans.filter { it.program != null }
            .maxByOrNull { it.stopMs - it.startMs }
            ?.program

    /**
     * Extends a real program's stop to the next real program's start when the gap is between 1 ms
     * and maxBridgeGapMs. Example: 20:00–20:50 followed by 21:05 leaves a 15-minute gap, which is
     * closed on wide rows but not on crowded ones. Touching and overlapping spans, and any span
     * next to a placeholder, are left unchanged.
     */
    private fun bridgeScheduleGaps(
        spans: List<EpgProgramSpan>,
        maxBridgeGapMs: Long,
    ): List<EpgProgramSpan> {
        if (spans.size < 2) return spans
        val out = mutableListOf(spans.first())
        for (next in spans.drop(1)) {
            val prev = out.last()
            val prevProgram = prev.program
            val nextProgram = next.program
            if (
                prevProgram != null &&
                nextProgram != null &&
                !isScheduleGapPlaceholder(prevProgram) &&
                !isScheduleGapPlaceholder(nextProgram)
            ) {
                val gapMs = next.startMs - prev.stopMs
                if (gapMs in 1..maxBridgeGapMs) {
                    out[out.lastIndex] = prev.copy(stopMs = next.startMs)
                }
            }
            out.add(next)
        }
        return out
    }

    /**
     * Among program spans containing now (start inclusive, stop exclusive), cards that would
     * render are preferred, and the widest in the viewport is picked. The key stores both the span
     * start and the program start because merged blocks can show a program whose start differs
     * from the block's start.
     */
    fun resolveAiringDisplaySpanKey(
        spans: List<EpgProgramSpan>,
        nowMs: Long,
        viewportStartMs: Long,
        viewportWidthPx: Float,
        rowPxPerMinute: Float,
        crowded: Boolean,
    ): EpgAiringSpanKey? {
        val nowSpans = spans.filter { span ->
            span.program != null &&
                span.startMs <= nowMs &&
                span.stopMs > nowMs
        }
        if (nowSpans.isEmpty()) return null
        val candidates = nowSpans.filter { span ->
            val widthPx = spanWidthPx(viewportStartMs, viewportWidthPx, rowPxPerMinute, span)
            shouldRenderCard(widthPx, crowded)
        }.ifEmpty { nowSpans }
        val picked = candidates.maxBy { span ->
            spanWidthPx(viewportStartMs, viewportWidthPx, rowPxPerMinute, span)
        }
        return EpgAiringSpanKey(
            spanStartMs = picked.startMs,
            programStartMs = picked.program!!.startMs,
        )
    }

    /**
     * Both fields must match, so two display blocks labelled with the same program are still told
     * apart by their start.
     */
    fun isDisplaySpanAiringNow(
        span: EpgProgramSpan,
        airingKey: EpgAiringSpanKey?,
    ): Boolean {
        if (airingKey == null || span.program == null) return false
        return span.startMs == airingKey.spanStartMs &&
            span.program.startMs == airingKey.programStartMs
    }

    fun shouldShowCardText(widthPx: Float, crowded: Boolean = false): Boolean =
        if (crowded) {
            widthPx >= MIN_TEXT_CARD_WIDTH_PX
        } else {
            widthPx >= MIN_WIDE_ROW_TEXT_WIDTH_PX
        }

    /**
     * On crowded rows the caller's readable width replaces the fixed MIN_TEXT_CARD_WIDTH_PX
     * threshold.
     */
    fun resolveCardLabelVisibility(
        widthPx: Float,
        crowded: Boolean,
        minReadableWidthPx: Float,
    ): Boolean = if (crowded) {
        widthPx >= minReadableWidthPx
    } else {
        shouldShowCardText(widthPx, crowded = false)
    }

    fun shouldRenderCard(widthPx: Float, crowded: Boolean = false): Boolean =
        if (crowded) {
            widthPx >= MIN_TEXT_CARD_WIDTH_PX
        } else {
            widthPx >= MIN_WIDE_ROW_CARD_WIDTH_PX
        }

    /**
     * Rows shorter than three minutes with a blank, "?" or no-information title are treated as filler
     * and merged into the previous span.
     */
    private fun isSpuriousGapFiller(program: EpgProgram, startMs: Long, stopMs: Long): Boolean {
        // Only entries strictly shorter than three minutes qualify. The title list differs from
        // isScheduleGapPlaceholder: it also accepts "?" and checks fewer phrases.
        val durationMs = stopMs - startMs
        if (durationMs >= 3 * 60_000L) return false
        val title = program.title.trim()
        return title.isBlank() ||
            title == "?" ||
            title.equals(DEFAULT_SCHEDULE_GAP_TITLE, ignoreCase = true) ||
            title.equals("Brak informacji", ignoreCase = true) ||
            title.equals("No programme information", ignoreCase = true)
    }

    /**
     * Positions a span relative to the window start rather than the viewport. The gap is a
     * fraction of the full timeline width, so it scales with pxPerMinute. Example: window 180
     * minutes at 10 px per minute (timeline 1800), with fractions 1/6 and 1/3, gives left ≈ 303.8
     * and width ≈ 592.4.
     */
    fun spanPositionPx(
        span: EpgProgramSpan,
        windowStartMs: Long,
        windowStopMs: Long,
        pxPerMinute: Float,
        progGapFraction: Float = PROG_GAP_FRACTION,
    ): EpgSpanPositionPx {
        val (startFrac, widthFrac) = spanLaneFractions(span, windowStartMs, windowStopMs)
        if (widthFrac <= 0f) return EpgSpanPositionPx(0f, 0f)
        val windowMinutes = windowDurationMinutes(windowStartMs, windowStopMs)
        val timelineWidthPx = windowMinutes * pxPerMinute
        val leftPx = timelineWidthPx * (startFrac + progGapFraction / 2f)
        val widthPx = (widthFrac - progGapFraction).coerceAtLeast(0f) * timelineWidthPx
        return EpgSpanPositionPx(leftPx, widthPx)
    }

    /**
     * The full row width at the row's own scale, never narrower than the viewport. Example: 180
     * minutes at 10.13 px per minute is about 1823 px.
     */
    fun computeRowTimelineWidth(
        spans: List<EpgProgramSpan>,
        viewportWidthPx: Float,
        windowStartMs: Long,
        windowStopMs: Long,
    ): Float {
        val windowMinutes = windowDurationMinutes(windowStartMs, windowStopMs)
        val pxPerMinute = rowPxPerMinute(spans, viewportWidthPx, windowStartMs, windowStopMs)
        return (windowMinutes * pxPerMinute).coerceAtLeast(viewportWidthPx.coerceAtLeast(1f))
    }

    /** Visible card cap for a crowded row, or null when the row needs no compaction. */
    fun resolveMaxVisibleCards(
        spans: List<EpgProgramSpan>,
        viewportWidthPx: Float,
        windowStartMs: Long,
        windowStopMs: Long,
    ): Int? {
        // Picks a cap only when the row has more than five program spans. The cap is 8 for more
        // than eight spans, 8 for seven or eight spans that are all narrower than viewport/8, and
        // 6 otherwise. It is returned only if the shortest natural card is narrower than
        // viewport/cap. Example: 1200 px over 180 minutes with seven spans, including one of 15
        // minutes (100 px), where not all are narrow: cap 6, minimum 200 px, so the result is 6.
        val viewportPx = viewportWidthPx.coerceAtLeast(1f)
        val windowMinutes = windowDurationMinutes(windowStartMs, windowStopMs)
        val basePxPerMinute = viewportPx / windowMinutes
        val programSpans = spans.filter { it.program != null }
        val programCount = programSpans.size
        if (programCount <= MAX_CARDS_WITHOUT_COMPACTION) return null

        val spanWidthsPx = programSpans.map { spanDurationMinutes(it).toFloat() * basePxPerMinute }
        val minNaturalPx = spanWidthsPx.minOrNull() ?: return null
        val allNarrow = spanWidthsPx.all { it < viewportPx / MAX_VISIBLE_NARROW_CARDS }
        val maxVisibleCards = when {
            programCount > MAX_VISIBLE_NARROW_CARDS -> MAX_VISIBLE_NARROW_CARDS
            programCount > MAX_VISIBLE_PROGRAM_CARDS && allNarrow -> MAX_VISIBLE_NARROW_CARDS
            else -> MAX_VISIBLE_PROGRAM_CARDS
        }
        val minCardWidthPx = minReadableCardWidthPx(viewportPx, maxVisibleCards)
        return if (minNaturalPx < minCardWidthPx) maxVisibleCards else null
    }

    /**
     * Floored at one minute so that scales derived from it stay finite.
     */
    private fun windowDurationMinutes(windowStartMs: Long, windowStopMs: Long): Float =
        ((windowStopMs - windowStartMs) / 60_000.0).coerceAtLeast(1.0).toFloat()

    fun nowOffsetPx(
        nowMs: Long,
        windowStartMs: Long,
        pxPerMinute: Float,
    ): Float {
        // Times before the window are clamped to offset 0.
        val minutes = ((nowMs - windowStartMs) / 60_000.0).coerceAtLeast(0.0)
        return (minutes * pxPerMinute).toFloat()
    }

    /**
     * Uses the same arithmetic as nowOffsetPx; the result is in dp only when the scale is in dp
     * per minute, as PX_PER_MINUTE is.
     */
    fun nowOffsetDp(nowMs: Long, windowStartMs: Long, pxPerMinute: Float = PX_PER_MINUTE): Float =
        nowOffsetPx(nowMs, windowStartMs, pxPerMinute)

    /**
     * Subtracts the margin and clamps at 0, truncating to whole pixels.
     */
    fun nowScrollOffsetPx(nowOffsetPx: Float, leadMarginPx: Float): Int =
        (nowOffsetPx - leadMarginPx).coerceAtLeast(0f).toInt()

    /**
     * Works in dp and multiplies by density only at the end, with a 160 dp default margin.
     * Example: offset 400 dp at density 2 gives (400 − 160) × 2 = 480.
     */
    fun nowScrollOffsetPx(
        nowOffsetDp: Float,
        density: Float,
        leadMarginDp: Float = 160f,
    ): Int = ((nowOffsetDp - leadMarginDp).coerceAtLeast(0f) * density).toInt()

    /**
     * Returns the first overlapping program in list order, which is the earliest-starting one only
     * if the list is sorted.
     */
    fun programAt(
        programs: List<EpgProgram>,
        channelEpgId: String,
        slotStartMs: Long,
        slotStopMs: Long,
    ): EpgProgram? = programs
        .filter { epgIdsMatch(it.channelId, channelEpgId) }
        .firstOrNull { it.startMs < slotStopMs && it.stopMs > slotStartMs }

    /**
     * Builds a synthetic program for the given interval; every other field takes EpgProgram's
     * default value.
     */
    fun fillerProgram(
        channelEpgId: String,
        title: String,
        windowStartMs: Long,
        windowStopMs: Long,
    ): EpgProgram = EpgProgram(
        channelId = channelEpgId,
        title = title,
        startMs = windowStartMs,
        stopMs = windowStopMs,
    )

    fun hasProgramsInWindow(
        programs: List<EpgProgram>,
        channelEpgId: String,
        windowStartMs: Long,
        windowStopMs: Long,
    ): Boolean = programs.any {
        // Uses the same half-open overlap test as programsForChannel, so a program touching either
        // edge of the window does not count.
        epgIdsMatch(it.channelId, channelEpgId) &&
            it.startMs < windowStopMs &&
            it.stopMs > windowStartMs
    }

    fun searchPrograms(
        programs: List<EpgProgram>,
        query: String,
        channels: List<Channel>,
        limit: Int = 50,
    ): List<Pair<EpgProgram, Channel?>> {
        // Matching is a case-insensitive substring test on the trimmed query over title,
        // description and category. It returns the first limit matches in input order, and a blank
        // query returns nothing.
        val needle = query.trim()
        if (needle.isBlank()) return emptyList()
        // Channels are keyed by resolvedEpgId as returned; when several channels share an id, the
        // last one wins, and a program with no matching channel gets null.
        val channelByEpg = channels.associateBy { it.resolvedEpgId() }
        return programs
            .filter { program ->
                program.title.contains(needle, ignoreCase = true) ||
                    program.description.contains(needle, ignoreCase = true) ||
                    program.category.contains(needle, ignoreCase = true)
            }
            .take(limit)
            .map { program ->
                program to channelByEpg[normalizeEpgChannelId(program.channelId)]
            }
    }

    private fun formatSlotLabel(ms: Long): String {
        // The label comes from epoch minutes shifted by the device time zone offset, modulo one
        // day. Example: 1_800_000 ms gives "00:30" in UTC.
        val localMs = ms + TimeZone.getDefault().getOffset(ms)
        // floorMod keeps the minute of day in 0..1439 even for times before the epoch, where plain
        // % would go negative.
        val minutesOfDay = Math.floorMod(localMs / 60_000L, 24 * 60L).toInt()
        val hour = minutesOfDay / 60
        val minute = minutesOfDay % 60
        return "%02d:%02d".format(hour, minute)
    }
}
