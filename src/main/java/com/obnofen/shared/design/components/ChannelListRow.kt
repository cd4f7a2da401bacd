package com.obnofen.shared.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obnofen.shared.design.ObnofenThemeExtras

/**
 * Colored circle that signals a channel's last-known health. The
 * colors come from ObnofenThemeExtras.
 *
 * Pure presentational—no health-monitor coupling. The caller passes
 * the status from whichever source they use and the dot renders it.
 */
@Composable
public fun HealthDot(
    status: com.obnofen.shared.health.StreamHealthStatus?,
    modifier: Modifier = Modifier,
) {
    // This `when` is an expression over the enum plus null, so it must be exhaustive. A new
    // StreamHealthStatus constant will not compile until it is given a color here.
    val color = when (status) {
        com.obnofen.shared.health.StreamHealthStatus.ALIVE        -> ObnofenThemeExtras.healthAlive
        com.obnofen.shared.health.StreamHealthStatus.DEAD         -> ObnofenThemeExtras.healthDead
        com.obnofen.shared.health.StreamHealthStatus.GEOBLOCKED   -> ObnofenThemeExtras.healthGeoblocked
        com.obnofen.shared.health.StreamHealthStatus.DRM          -> ObnofenThemeExtras.healthDrm
        com.obnofen.shared.health.StreamHealthStatus.UNRESPONSIVE -> ObnofenThemeExtras.healthUnresponsive
        com.obnofen.shared.health.StreamHealthStatus.UNKNOWN,
        null                                                        -> ObnofenThemeExtras.healthUnknown
    }
    // Clip before background so the 8dp square fills as a circle.
    Box(
        modifier
            .size(8.dp)
            .clip(CircleShape)
            .background(color),
    )
}

/**
 * Channel row for channel list drawers. Layout:
 * `[health dot]` → optional `[leading]` → optional `[###]` channel number →
 * `[name (single- or two-line)]` → `[HD/4K quality badge]` → optional `[♥]`.
 *
 * Defaults:
 *  - [showName] = true
 *  - [twoLineName] = false  (long names get the standard ellipsis
 *    treatment).
 *
 * @param name              Channel display name.
 * @param selected          Highlight this row.
 * @param onClick           Tap handler.
 * @param showName          false → render only the channel number
 *                          (useful when [channelNumber] is non-null).
 * @param twoLineName       Apply `maxLines = 2` so long channel names
 *                          wrap rather than ellipsizing.
 * @param channelNumber     Preformatted display string (e.g. `[060]`),
 *                          or null to hide it.
 * @param qualityBadge      HD/4K chip label, or null/blank to hide.
 * @param health            Optional cached health status; renders as a
 *                          colored dot via [HealthDot]. `null` renders
 *                          the unknown-health color.
 * @param isFavorite        Filled heart vs. outline.
 * @param onToggleFavorite  Heart-button handler. Pass `null` to hide the heart
 *                          for rows where it doesn't apply.
 * @param leading           Optional slot for a leading composable, rendered
 *                          after the health dot.
 */
@Composable
public fun ChannelListRow(
    name: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    channelNumber: String? = null,
    showName: Boolean = true,
    twoLineName: Boolean = false,
    health: com.obnofen.shared.health.StreamHealthStatus? = null,
    qualityBadge: String? = null,
    isFavorite: Boolean = false,
    onToggleFavorite: (() -> Unit)? = null,
    leading: @Composable (() -> Unit)? = null,
) {
    // Primary at 22% alpha tints the row without hiding the text. Unselected rows stay transparent
    // so the drawer's own background shows through.
    val rowBackground = if (selected) {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.22f)
    } else {
        Color.Transparent
    }
    // Modifier order matters here: clip comes before background and clickable, so both the
    // selection tint and the press ripple follow the 4dp rounded corners. Padding comes last, so
    // the whole row, padding included, is tappable. The vertical padding works out to 4 + 2 = 6dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(rowBackground)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp + 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Health dot leads the row, before the optional `leading`
        // slot + channel number, so the eye picks it up first when
        // scanning a list.
        HealthDot(status = health)
        // Spacing after the dot matches the 8dp gutter the rest
        // of the row content uses.
        Box(Modifier.width(8.dp))
        // No spacer follows the slot, so whatever `leading` renders must bring its own trailing
        // gap before the number or name.
        if (leading != null) {
            leading()
        }
        // Channel-name label column. The channel number sits inline
        // before the name; when showName=false the number is still
        // rendered.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Channel number and name vertically centered on one line
            // (number first, then name).
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The 8dp end padding stays even when showName is false. A number-only row still
                // has that gap before the quality badge.
                if (channelNumber != null) {
                    Text(
                        text = channelNumber,
                        modifier = Modifier.padding(end = 8.dp),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                // When showName is false and channelNumber is null, this inner row shows only the
                // badge, or nothing at all.
                if (showName) {
                    Text(
                        text = name,
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                        maxLines = if (twoLineName) 2 else 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Quality badge after the name.
                // Renders nothing for null/blank.
                if (!qualityBadge.isNullOrBlank()) {
                    // This gap exists only together with the badge, so a hidden badge leaves no
                    // stray 4dp.
                    Box(Modifier.width(4.dp))
                    StreamQualityBadge(qualityBadge)
                }
            }
        }

        // Favorite toggle. Skipped entirely when no handler is supplied.
        if (onToggleFavorite != null) {
            // The IconButton takes its own click, so tapping the heart toggles the favorite
            // without also firing the row's onClick. The fixed 32dp size overrides the button's
            // default size.
            IconButton(
                onClick = onToggleFavorite,
                modifier = Modifier.size(32.dp),
            ) {
                Icon(
                    imageVector = if (isFavorite) {
                        Icons.Default.Favorite
                    } else {
                        Icons.Default.FavoriteBorder
                    },
                    contentDescription = null,
                    tint = if (isFavorite) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }
        }
    }
}

/**
 * Group header row — small, primary-tinted.
 */
@Composable
public fun ChannelGroupHeader(
    title: String,
    modifier: Modifier = Modifier,
) {
    // The 6dp vertical padding matches the row's. It is applied after the caller's modifier, so
    // any size or background the caller sets wraps outside the padding.
    Text(
        text = title,
        modifier = modifier.padding(vertical = 4.dp + 2.dp),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
    )
}
