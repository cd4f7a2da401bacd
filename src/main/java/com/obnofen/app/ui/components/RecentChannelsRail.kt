/*
 * Shows recently watched channels as a horizontally scrolling row of cards and reports which one
 * the user picks. RecentChannelsRail walks the given list, asks channelNumberFor for each
 * channel's number, and passes that number to RecentChannelsRailItem with a click handler that
 * forwards the channel to onSelectChannel. Each card shows an optional number above the name and
 * sets an accessibility description that combines both.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel

/**
 * Horizontal rail of recently watched channels; selecting an item reports the channel.
 */
@Composable
fun RecentChannelsRail(
    channels: List<Channel>,
    channelNumberFor: (Channel) -> Int?,
    onSelectChannel: (Channel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable semantics block below.
    val sectionLabel = stringResource(R.string.recent_channels_rail_desc)
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.68f), RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
            .padding(vertical = 8.dp)
            .semantics { contentDescription = sectionLabel },
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys must be unique within the row, so two channels with the same id would make LazyRow
        // throw; the prefix keeps these keys apart from other string keys. channelNumberFor runs
        // whenever an item composes.
        items(
            items = channels,
            key = { "recent-rail-" + it.id },
        ) { channel ->
            RecentChannelsRailItem(
                channel = channel,
                channelNumber = channelNumberFor(channel),
                onClick = { onSelectChannel(channel) },
            )
        }
    }
}

/**
 * Fixed-width card whose spoken label and visible text both depend on whether a number was found.
 */
@Composable
private fun RecentChannelsRailItem(
    channel: Channel,
    channelNumber: Int?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // For number 7 and name "News" this gives "7 · News"; with a null number it is just "News".
    val label = buildString {
        if (channelNumber != null) append("$channelNumber · ")
        append(channel.name)
    }
    // Background and clickable come before padding, so both the tint and the touch target cover
    // the whole card.
    Column(
        modifier = modifier
            .width(104.dp)
            .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .focusable()
            .padding(horizontal = 8.dp, vertical = 10.dp)
            .semantics { contentDescription = label },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (channelNumber != null) {
            Text(
                text = channelNumber.toString(),
                style = MaterialTheme.typography.titleSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
        // The name wraps to at most two lines with an ellipsis, and gets a 2dp gap only when a
        // number sits above it.
        Text(
            text = channel.name,
            style = MaterialTheme.typography.bodySmall,
            color = Color.White,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = if (channelNumber != null) 2.dp else 0.dp),
        )
    }
}
