/*
 * Shows EPG schedule conflicts in two Compose dialogs: a one-week calendar that puts a
 * conflict-count badge on each day, and a detail dialog that lists the overlapping program pairs
 * for one day. The caller supplies precomputed per-day counts keyed by day-start milliseconds. A
 * tap on a day cell passes that same key back through onDayClick, which lets the caller open the
 * detail dialog with that day's conflicts.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.epg.EpgChannelConflict
import com.obnofen.app.data.model.EpgProgram
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A fixed 86,400,000 ms step. Day keys are made by adding whole multiples of it to the week start,
 * so the fourth cell (index 3) uses weekStartMs + 259,200,000.
 */
private const val DAY_MS = 24L * 60 * 60 * 1000

/**
 * Draws one cell per entry in dayLabels. Each cell's conflict count is read from conflictCounts
 * using that cell's computed day-start time, so the caller's map keys must equal weekStartMs plus
 * exact multiples of DAY_MS.
 */
@Composable
fun EpgConflictCalendarDialog(
    weekStartMs: Long,
    conflictCounts: Map<Long, Int>,
    onDayClick: (Long) -> Unit,
    onDismiss: () -> Unit
) {
    // The list index is also the day offset, so weekStartMs is treated as the start of the day
    // labelled Monday.
    val dayLabels =
        listOf(
            R.string.epg_day_mon,
            R.string.epg_day_tue,
            R.string.epg_day_wed,
            R.string.epg_day_thu,
            R.string.epg_day_fri,
            R.string.epg_day_sat,
            R.string.epg_day_sun
        )

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.epg_close)) } },
        title = { Text(stringResource(R.string.epg_conflict_calendar_title)) },
        text = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                dayLabels.forEachIndexed { i, labelRes ->
                    val dayStartMs = weekStartMs + i * DAY_MS
                    // The lookup needs an exact millisecond match. A day with no entry, or whose
                    // key is off by any amount, gets 0, and its cell shows no badge.
                    val count = conflictCounts[dayStartMs] ?: 0
                    // Uses the device's default time zone and calendar, so the date shown follows
                    // local time for that instant.
                    val dayOfMonth =
                        java.util.Calendar.getInstance().apply { timeInMillis = dayStartMs }
                            .get(java.util.Calendar.DAY_OF_MONTH)
                    // weight(1f) gives all seven cells equal width across the row.
                    ConflictDayCell(
                        dayLabel = stringResource(labelRes),
                        dayOfMonth = dayOfMonth,
                        conflictCount = count,
                        onClick = { onDayClick(dayStartMs) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    )
}

/**
 * The title, count line and close button are always shown. The conflict rows appear only when the
 * list is non-empty.
 */
@Composable
fun EpgConflictDayDetailDialog(
    dayStartMs: Long,
    conflicts: List<EpgChannelConflict>,
    timeFormat: SimpleDateFormat,
    onDismiss: () -> Unit
) {
    // The heading is computed once per dayStartMs, not on every recomposition.
    val dateLabel = rememberDayLabel(dayStartMs)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.epg_close)) } },
        title = { Text(stringResource(R.string.epg_conflict_calendar_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = dateLabel,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = stringResource(R.string.epg_conflicts_count, conflicts.size),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
                // With an empty list, a single explanatory line replaces the lazy list.
                if (conflicts.isEmpty()) {
                    Text(
                        text = stringResource(R.string.epg_conflict_overlapping),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Lazy list keys must be unique within the list. The list is expected to
                        // hold at most one entry for each combination of channel and both start
                        // times.
                        items(
                            conflicts,
                            // Stable key built from the channel and both overlapping start times
                            key = { "${it.channelId}-${it.first.startMs}-${it.second.startMs}" }
                        ) { conflict ->
                            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                // The two overlapping programs are stacked, first above second,
                                // each with its own start–stop range.
                                Text(
                                    text = formatConflictProgram(conflict.first, timeFormat),
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                Text(
                                    text = formatConflictProgram(conflict.second, timeFormat),
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * A tappable day tile showing a weekday label, the day number and, when there are conflicts, a red
 * circular badge.
 */
@Composable
private fun ConflictDayCell(
    dayLabel: String,
    dayOfMonth: Int,
    conflictCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clip comes before background and clickable, so both the fill and the touch ripple follow the
    // rounded corners. padding comes after clickable, so the whole tile, padding included,
    // responds to taps.
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onClick)
                .padding(horizontal = 4.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = dayLabel,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            Text(
                text = dayOfMonth.toString(),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium
            )
            // Zero or negative counts show no badge at all.
            if (conflictCount > 0) {
                Box(
                    modifier =
                        Modifier.size(22.dp)
                            .background(MaterialTheme.colorScheme.error, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = conflictCount.toString(),
                        color = MaterialTheme.colorScheme.onError,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * The formatter is created once per composition and keeps the locale that was current at that
 * moment.
 */
@Composable
private fun rememberDayLabel(dayStartMs: Long): String {
    val fmt = remember { SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault()) }
    // The formatted string is cached per dayStartMs and rebuilt only when the day changes.
    return remember(dayStartMs) { fmt.format(Date(dayStartMs)) }
}

/**
 * Builds "title (start - stop)" using the caller's pattern. For example, with "HH:mm", a program
 * "News" running 20:00–21:00 gives "News (20:00 - 21:00)".
 */
private fun formatConflictProgram(program: EpgProgram, timeFormat: SimpleDateFormat): String =
    "${program.title} (${timeFormat.format(Date(program.startMs))} - ${timeFormat.format(Date(program.stopMs))})"
