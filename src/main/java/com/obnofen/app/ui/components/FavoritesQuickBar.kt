/*
 * Renders a horizontal, scrollable row of favorite channel tiles on a translucent dark strip, each
 * tile showing an optional channel number above the name. FavoritesQuickBar takes the channel
 * list, the id of the current channel, a number lookup and a selection callback, and hands each
 * channel to FavoritesQuickBarItem. That tile highlights itself when its id matches and reports
 * clicks back through the callback. No state is kept here: selection and numbering come entirely
 * from the caller.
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
 * Full-width strip of favorite channels.
 */
@Composable
fun FavoritesQuickBar(
    channels: List<Channel>,
    currentChannelId: String?,
    channelNumberFor: (Channel) -> Int?,
    onSelectChannel: (Channel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The description is read here, in composable scope, because stringResource is composable and
    // cannot be called inside the non-composable semantics lambda below.
    val sectionDesc = stringResource(id = R.string.favorites_quick_bar_desc)
    LazyRow(
        modifier =
            modifier
                .fillMaxWidth()
                .background(
                    Color.Black.copy(alpha = 0.72f),
                    shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
                )
                .padding(vertical = 8.dp)
                .semantics(mergeDescendants = false) { contentDescription = sectionDesc },
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keying by channel id ties each tile to its channel when the list reorders; LazyRow keys
        // must be unique, so duplicate ids in the list would throw.
        items(channels, key = { it.id }) { ch ->
            val num = channelNumberFor(ch)
            // A tile counts as selected only when its id equals currentChannelId.
            FavoritesQuickBarItem(
                channel = ch,
                channelNumber = num,
                selected = ch.id == currentChannelId,
                onClick = { onSelectChannel(ch) },
            )
        }
    }
}

@Composable
private fun FavoritesQuickBarItem(
    channel: Channel,
    channelNumber: Int?,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The spoken label joins number and name, so number 7 with name "News" gives "7 · News"; with
    // no number it is the name alone.
    val a11y =
        buildString {
            if (channelNumber != null) {
                append("$channelNumber · ")
            }
            append(channel.name)
        }
    // The selected tile gets twice the white overlay alpha, 0.24 against 0.12, so the current
    // channel stands out on the 0.72 black bar.
    val bg =
        if (selected) {
            Color.White.copy(alpha = 0.24f)
        } else {
            Color.White.copy(alpha = 0.12f)
        }
    // Background comes before padding so it fills the whole 104 dp tile. Clickable and focusable
    // let the tile be reached both by touch and by moving focus.
    Column(
        modifier =
            modifier
                .width(104.dp)
                .background(bg, RoundedCornerShape(8.dp))
                .clickable(onClick = onClick)
                .focusable()
                .padding(horizontal = 8.dp, vertical = 10.dp)
                .semantics(mergeDescendants = false) { contentDescription = a11y },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (channelNumber != null) {
            Text(
                text = "$channelNumber",
                style = MaterialTheme.typography.titleSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
        // The 2 dp top gap applies only when a number sits above. Names are capped at two lines
        // with an ellipsis, so long names cannot make the tile grow without limit.
        Text(
            text = channel.name,
            modifier = Modifier.padding(top = if (channelNumber != null) 2.dp else 0.dp),
            style = MaterialTheme.typography.bodySmall,
            color = Color.White,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}
