/*
 * Draws two timeline overlays that span their parent's width: a row of amber chapter ticks that
 * report a marker's start time when tapped, and a row of thumbnail columns that each end in a
 * small dot. Both turn a marker's millisecond position into a fraction of the duration and scale
 * it by the width that BoxWithConstraints measures. Each element is then centered on that point by
 * subtracting half its width. Neither composable keeps state.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnofen.app.R

/** Compact row of clickable chapter ticks, placed by each marker's start time. */
@Composable
fun EpgChapterMarkers(
    markers: List<ChapterMarker>,
    durationMs: Long,
    onMarkerClick: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn for an empty list or a non-positive duration, and this check also keeps the
    // division below from dividing by zero.
    if (markers.isEmpty() || durationMs <= 0L) return

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(MARKER_ROW_HEIGHT),
    ) {
        val tickWidth = MARKER_TICK_WIDTH
        markers.forEach { marker ->
            val fraction = (marker.startMs.toFloat() / durationMs).coerceIn(0f, 1f)
            // For example, on a 300dp row, a start at 30 of 60 minutes gives fraction 0.5, so the
            // tick's left edge is 150 − 1.5 = 148.5dp. Clamping pins out-of-range starts to an
            // edge.
            val xOffset = maxWidth * fraction - tickWidth / 2
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = xOffset, y = 0.dp)
                    .width(tickWidth)
                    .height(MARKER_TICK_HEIGHT)
                    .background(Color(0xFFFFB74D), RoundedCornerShape(1.dp))
                    .clickable { onMarkerClick(marker.startMs) }
                    .semantics { contentDescription = marker.label },
            )
        }
    }
}

@Composable
fun TimelineThumbnailMarkers(
    markers: List<TimelineMarker>,
    durationMs: Long,
    modifier: Modifier = Modifier,
) {
    if (markers.isEmpty() || durationMs <= 0L) return

    // Read here because stringResource is composable and cannot be called inside the semantics
    // lambda.
    val markersDesc = stringResource(R.string.catchup_timeline_thumbnails)
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(THUMBNAIL_MARKER_ROW_HEIGHT)
            .semantics {
                // One description covers the whole row, since the thumbnails themselves pass a
                // null description.
                contentDescription = markersDesc
            },
    ) {
        markers.forEach { marker ->
            val fraction = (marker.positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
            // For example, at a quarter of the duration on a 200dp row, the 24dp column's left
            // edge is 50 − 12 = 38dp.
            val xOffset = maxWidth * fraction - THUMBNAIL_MARKER_COLUMN_WIDTH / 2
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = xOffset, y = 0.dp)
                    .width(THUMBNAIL_MARKER_COLUMN_WIDTH),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Blank or whitespace-only URLs count as absent, so only the dot is shown.
                val imageUrl = marker.imageUrl?.trim()?.takeIf { it.isNotEmpty() }
                if (imageUrl != null) {
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .size(THUMBNAIL_SIZE)
                            .clip(RoundedCornerShape(2.dp)),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                }
                Box(
                    modifier = Modifier
                        .size(THUMBNAIL_DOT_SIZE)
                        .background(Color.White.copy(alpha = 0.55f), CircleShape),
                )
            }
        }
    }
}

private val MARKER_ROW_HEIGHT = 14.dp
private val MARKER_TICK_WIDTH = 3.dp
private val MARKER_TICK_HEIGHT = 10.dp

/**
 * Holds a column with an image: 24dp image + 2dp spacer + 4dp dot = 30dp.
 */
private val THUMBNAIL_MARKER_ROW_HEIGHT = 32.dp
/**
 * Matches THUMBNAIL_SIZE, so the image fills the column's width.
 */
private val THUMBNAIL_MARKER_COLUMN_WIDTH = 24.dp
private val THUMBNAIL_SIZE = 24.dp
private val THUMBNAIL_DOT_SIZE = 4.dp
