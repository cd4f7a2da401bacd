/*
 * Draws one channel's evening schedule as a grid of six hour rows (18:00 to 23:00) by seven day
 * columns, starting at weekStartMs. Each cell shows the program that programForHourSlot picks for
 * that hour window. A cell is dimmed once its program has ended by nowMs, and highlighted when it
 * matches the selected preview. Taps go to the view model: an ended program plays as catch-up if
 * the channel supports it, and otherwise becomes the selected preview. Long-pressing a day header
 * asks for reminders for that whole day, and the whole column scrolls vertically.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.ui.EpgPreviewState
import com.obnofen.app.ui.ObnofenViewModel

/**
 * Slot times are plain millisecond offsets from weekStartMs, so hour 18 of day index 2 starts at
 * weekStartMs + 2 * DAY_MS + 18 * HOUR_MS; no time zone or daylight-saving shift is applied here.
 */
private const val DAY_MS = 24 * 60 * 60_000L
private const val HOUR_MS = 60 * 60_000L
/**
 * The range is inclusive, so there are six rows, and the last row covers 23:00 up to midnight.
 */
private val PRIME_HOURS = 18..23
private val HOUR_LABEL_WIDTH = 44.dp
private val CELL_HEIGHT = 56.dp

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EpgWeekOverview(
    channel: Channel,
    programs: List<EpgProgram>,
    weekStartMs: Long,
    nowMs: Long,
    viewModel: ObnofenViewModel,
    selectedEpgPreview: EpgPreviewState?,
    modifier: Modifier = Modifier
) {
    // Index 0 is labelled Monday and maps to weekStartMs + 0 days, so the headers read correctly
    // when weekStartMs falls on a Monday.
    val dayNames = listOf(
        R.string.epg_day_mon,
        R.string.epg_day_tue,
        R.string.epg_day_wed,
        R.string.epg_day_thu,
        R.string.epg_day_fri,
        R.string.epg_day_sat,
        R.string.epg_day_sun
    )
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = channel.name,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            text = stringResource(R.string.epg_week_overview),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // An empty spacer as wide as the hour labels keeps each day header above its own
            // column.
            Box(modifier = Modifier.width(HOUR_LABEL_WIDTH))
            // The onClick handler is empty, so a short tap on a header does nothing and only a
            // long-press acts.
            dayNames.forEachIndexed { index, dayRes ->
                val dayStart = weekStartMs + index * DAY_MS
                // Long-pressing a day header adds reminders for that whole day.
                Text(
                    text = stringResource(dayRes),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    modifier = Modifier
                        .weight(1f)
                        .combinedClickable(
                            onClick = { },
                            onLongClick = {
                                viewModel.addEpgRemindersForDay(channel, dayStart)
                            }
                        )
                )
            }
        }
        for (hour in PRIME_HOURS) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = String.format("%02d:00", hour),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.width(HOUR_LABEL_WIDTH),
                    textAlign = TextAlign.End
                )
                for (dayIndex in 0 until 7) {
                    val dayStart = weekStartMs + dayIndex * DAY_MS
                    // Example: hour 20 on day index 1 gives slotStart = weekStartMs + DAY_MS + 20
                    // * HOUR_MS and a slot exactly one hour long.
                    val slotStart = dayStart + hour * HOUR_MS
                    val slotEnd = slotStart + HOUR_MS
                    // One program can fill several cells. For example, a show from 18:30 to 20:30
                    // appears at 18 (it starts inside the slot), and at 19 and 20 (it overlaps
                    // them), unless another program starts inside those hours.
                    val program =
                        programForHourSlot(programs, slotStart, slotEnd)
                    // The match uses the channel id and start time, not object identity, so every
                    // cell showing the selected program is highlighted together.
                    val isSelected =
                        program != null &&
                            selectedEpgPreview?.channel?.id == channel.id &&
                            selectedEpgPreview.program.startMs == program.startMs
                    // A program that ends exactly at nowMs counts as past; one still running does
                    // not.
                    val isPast = program != null && program.stopMs <= nowMs
                    EpgWeekCell(
                        program = program,
                        isSelected = isSelected,
                        isPast = isPast,
                        onClick = {
                            if (program == null) return@EpgWeekCell
                            when {
                                // On channels without catch-up, an ended program falls through to
                                // the preview branch, so tapping any filled cell always does
                                // something.
                                isPast && viewModel.supportsCatchup(channel) -> {
                                    viewModel.playCatchup(channel, program)
                                }
                                else -> viewModel.selectEpgPreview(channel, program)
                            }
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * Renders one grid cell: an empty slot gets the plain surface colour and no click handling,
 * selection changes both fill and text colour and adds a border, and a past program fades the
 * whole cell to 65% opacity.
 */
@Composable
private fun EpgWeekCell(
    program: EpgProgram?,
    isSelected: Boolean,
    isPast: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(6.dp)
    val bg = when {
        program == null -> MaterialTheme.colorScheme.surface
        isSelected -> MaterialTheme.colorScheme.primaryContainer
        else -> MaterialTheme.colorScheme.surfaceVariant
    }
    val onBg = when {
        program == null -> MaterialTheme.colorScheme.onSurfaceVariant
        isSelected -> MaterialTheme.colorScheme.onPrimaryContainer
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // Modifier order matters: clip comes before background and border so both follow the rounded
    // shape, and clickable comes before padding so the whole cell, padding included, takes the
    // tap. Clicks are disabled when there is no program, which backs up the null check in the
    // caller's onClick.
    Box(
        modifier = modifier
            .height(CELL_HEIGHT)
            .alpha(if (isPast) 0.65f else 1f)
            .clip(shape)
            .background(bg)
            .then(
                if (isSelected) {
                    Modifier.border(
                        1.dp,
                        MaterialTheme.colorScheme.primary,
                        shape
                    )
                } else {
                    Modifier
                }
            )
            .clickable(enabled = program != null, onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        // Empty slots show an empty string; longer titles wrap to at most three lines and then end
        // in an ellipsis.
        Text(
            text = program?.title.orEmpty(),
            style = MaterialTheme.typography.labelSmall,
            color = onBg,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            textAlign = TextAlign.Center
        )
    }
}

// Prefers a program starting inside the slot, otherwise any program overlapping it.
private fun programForHourSlot(
    programs: List<EpgProgram>,
    slotStart: Long,
    slotEnd: Long
): EpgProgram? =
    programs.firstOrNull { it.startMs >= slotStart && it.startMs < slotEnd }
        ?: programs.firstOrNull {
            // Strict comparisons mean a program that ends exactly at slotStart, or starts exactly
            // at slotEnd, does not count as overlapping. Both searches return the first match in
            // list order, so the result depends on the order of programs, not on which one
            // overlaps the most.
            it.startMs < slotEnd && it.stopMs > slotStart
        }
