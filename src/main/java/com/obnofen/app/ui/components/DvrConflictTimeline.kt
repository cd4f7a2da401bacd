/*
 * Draws a compact timeline of scheduled recordings, but only when RecordingConflict reports
 * conflicting IDs among them. Each recording's effective start and end are mapped onto fractions
 * of one shared window and drawn as bars in a single strip, with conflicting recordings in the
 * error color. Below the strip, each title is listed with its HH:mm range. Nothing is drawn for an
 * empty list or when no IDs conflict.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.local.RecordingConflict
import com.obnofen.app.data.local.ScheduledRecordingEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun DvrConflictTimeline(
    recordings: List<ScheduledRecordingEntity>,
    modifier: Modifier = Modifier,
) {
    if (recordings.isEmpty()) return
    // Keyed on recordings, so conflict detection reruns only when the list changes, not on every
    // recomposition.
    val conflictIds = remember(recordings) { RecordingConflict.conflictingIds(recordings) }
    if (conflictIds.isEmpty()) return

    // The window runs from the earliest effective start to the latest effective end across all
    // recordings, whether or not they conflict.
    val windowStart = recordings.minOf { RecordingConflict.effectiveStartMs(it) }
    val windowEnd = recordings.maxOf { RecordingConflict.effectiveEndMs(it) }
    // Clamped to at least 1 ms so the divisions below never divide by zero when every start and
    // end coincide.
    val span = (windowEnd - windowStart).coerceAtLeast(1L)
    // Created once per composition and formatted with the device's default locale in 24-hour form.
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }

    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(stringResource(R.string.dvr_conflict_timeline_title), style = MaterialTheme.typography.titleSmall)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(12.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(MaterialTheme.colorScheme.surface),
        ) {
            // All bars share one Box aligned to CenterStart, so overlapping bars stack, and later
            // recordings paint over earlier ones.
            recordings.forEach { recording ->
                val start = RecordingConflict.effectiveStartMs(recording)
                val end = RecordingConflict.effectiveEndMs(recording)
                // With a 20:00–22:00 window, a recording starting at 21:00 gives 0.5, which is an
                // offset of 140dp.
                val startFraction = ((start - windowStart).toFloat() / span).coerceIn(0f, 1f)
                // A 30-minute recording in that 120-minute window gives 0.25, while the 0.02 floor
                // keeps zero-length recordings visible.
                val widthFraction = ((end - start).toFloat() / span).coerceIn(0.02f, 1f)
                val isConflict = conflictIds.contains(recording.id)
                Box(
                    modifier = Modifier
                        .fillMaxWidth(widthFraction)
                        .height(12.dp)
                        .align(Alignment.CenterStart)
                        // Start offset is scaled against a fixed 280dp reference width.
                        .offset(x = (280 * startFraction).dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(
                            if (isConflict) {
                                MaterialTheme.colorScheme.error
                            } else {
                                MaterialTheme.colorScheme.primary
                            },
                        ),
                )
            }
        }
        // Rows follow the input order, not the start times.
        recordings.forEach { recording ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Weight lets the title take the leftover width, so the time range keeps its
                // natural size.
                Text(
                    recording.title,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f),
                )
                // Uses the same effective times as the bars, so the text matches what is drawn
                // above.
                Text(
                    "${timeFormat.format(Date(RecordingConflict.effectiveStartMs(recording)))} - " +
                        timeFormat.format(Date(RecordingConflict.effectiveEndMs(recording))),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
