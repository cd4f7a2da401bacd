/*
 * Builds the visual pieces of the app shell as Compose functions: a two-line brand heading, a
 * navigation button, an upsell card, category pills, two text badges, a clamped progress bar and
 * an "up next" row, plus two mappers that turn a ShellNavItem into an icon and a label. Each
 * composable puts the caller's modifier first in its chain, then adds its own size, shape,
 * background, click handling and padding before laying out text and icons. In selected states the
 * chain adds shared design helpers such as focusGlow, the accent or category gradients and
 * innerSoftHighlight. The two mappers give the icon and label types that ShellNavButton accepts.
 */
package com.obnofen.shared.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obnofen.shared.design.accentGradientVertical
import com.obnofen.shared.design.categoryActiveGradient
import com.obnofen.shared.design.focusGlow
import com.obnofen.shared.design.innerSoftHighlight
import com.obnofen.shared.design.progressBrush
import com.obnofen.shared.i18n.AppStringsPrototype

/**
 * Stacks the title over a smaller, dimmer subtitle, both left-aligned; the 5dp gap comes from the
 * subtitle's top padding, not from the Column's arrangement.
 */
@Composable
fun BrandMark(
    title: String = "VUNEO",
    subtitle: String = "WIĘCEJ NIŻ TELEWIZJA",
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            text = title,
            color = Color(0xFFF4F7FB),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.4.sp,
        )
        Text(
            text = subtitle,
            modifier = Modifier.padding(top = 5.dp),
            color = Color(0xFF8595A9),
            fontSize = 9.sp,
            letterSpacing = 1.0.sp,
        )
    }
}

/**
 * Navigation button. Selected state has a vertical accent gradient with a
 * glow, a thin border and an inner soft highlight.
 */
@Composable
fun ShellNavButton(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(8.dp)
    // Order matters here: focusGlow comes before clip, so the glow is not cut by that clip. Clip
    // comes before the gradient, so the fill keeps the rounded corners. clickable comes after the
    // styling, so the whole 46dp row is the click target. Padding comes last, so it only insets
    // the content. When not selected, the chain adds nothing, so the button has no background or
    // border of its own.
    val rowModifier = modifier
        .fillMaxWidth()
        .height(46.dp)
        .then(
            if (selected) {
                Modifier
                    .focusGlow(shape, intensity = 1f)
                    .clip(shape)
                    .background(brush = accentGradientVertical, shape = shape)
                    .border(1.dp, Color(0xFF62A6FF).copy(alpha = 0.55f), shape)
                    .innerSoftHighlight(shape)
            } else Modifier,
        )
        .clickable(onClick = onClick)
        .padding(horizontal = 16.dp)

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon carries no content description because the label next to it already names the
        // button. Only the tint changes with selection.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (selected) Color.White else Color(0xFF8595A9),
        )
        // A label that is too long for the row stays on one line and is cut off at the edge, with
        // no ellipsis.
        Text(
            text = label,
            color = if (selected) Color.White else Color(0xFFC1CCDA),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/** Premium upsell card. */
@Composable
fun PremiumCard(
    title: String = "VUNEO Premium",
    subtitle: String = "Więcej możliwości na każdym ekranie",
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    val shape = RoundedCornerShape(9.dp)
    // The shadow is drawn before the clip, with clip = false, so its gold tint at 10% alpha can
    // spread outside the card. The background and border that follow are kept inside the rounded
    // shape.
    val cardModifier = modifier
        .fillMaxWidth()
        .shadow(
            elevation = 18.dp,
            shape = shape,
            clip = false,
            ambientColor = Color(0xFFE8B84A).copy(alpha = 0.10f),
            spotColor = Color(0xFFE8B84A).copy(alpha = 0.10f),
        )
        .clip(shape)
        .background(Color(0xFF09182A))
        .border(1.dp, Color(0xFF749BCC).copy(alpha = 0.18f), shape)
        .clickable(onClick = onClick)
        .padding(horizontal = 14.dp, vertical = 12.dp)

    Row(
        modifier = cardModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Star,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color(0xFFE8B84A),
        )
        // weight(1f) gives this column all the width the two icons leave, which keeps the chevron
        // at the far end. A long title or subtitle is ellipsized on a single line rather than
        // pushing the chevron away.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = Color(0xFFF4F7FB),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = 2.dp),
                color = Color(0xFF8595A9),
                fontSize = 11.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF8595A9),
        )
    }
}

/** Category pill — selected uses the category gradient + glow. */
@Composable
fun CategoryPill(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(20.dp)
    // The height is fixed at 32dp, and the width follows the label plus 18dp on each side. A
    // selected pill gets the gradient and a weaker glow (0.85 against 1 on nav buttons) but loses
    // the border that unselected pills have.
    val pillModifier = modifier
        .height(32.dp)
        .then(
            if (selected) {
                Modifier
                    .focusGlow(shape, intensity = 0.85f)
                    .clip(shape)
                    .background(brush = categoryActiveGradient, shape = shape)
            } else {
                Modifier
                    .clip(shape)
                    .background(Color(0xFF08192C))
                    .border(1.dp, Color(0xFF6996CD).copy(alpha = 0.2f), shape)
            },
        )
        .clickable(onClick = onClick)
        .padding(horizontal = 18.dp)

    Box(modifier = pillModifier, contentAlignment = Alignment.Center) {
        // The text never wraps, so a longer label makes the pill wider instead of taller. The font
        // weight also rises when the pill is selected.
        Text(
            text = label,
            color = if (selected) Color.White else Color(0xFFD5DDE8),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/** "NA ŻYWO" red badge. */
@Composable
fun LiveBadge(modifier: Modifier = Modifier) {
    // The padding is applied after the red background, so the fill extends 8dp to each side of the
    // text and 3dp above and below it.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0xFFFF234C))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = "NA ŻYWO",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Same pattern as LiveBadge, but with a near-opaque white fill (92% alpha) behind black text and
 * smaller corners.
 */
@Composable
fun HdBadge(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color.White.copy(alpha = 0.92f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = "HD",
            color = Color.Black,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Thin program progress bar filled with the progress gradient. */
@Composable
fun ProgramProgressBar(progress: Float, modifier: Modifier = Modifier) {
    // This Box is the track. Because the 999dp corner radius is larger than the 4dp height, both
    // ends come out fully rounded.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(4.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(Color(0xFF17314F)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill width is the clamped progress fraction of the track width. For example, 0.25
        // fills a quarter of the track, 1.3 fills all of it, and -0.2 draws nothing. Without the
        // clamp, out-of-range values would reach fillMaxWidth unchecked.
        Box(
            modifier = Modifier
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .height(4.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(brush = progressBrush),
        )
    }
}

@Composable
fun UpNextRow(
    title: String,
    timeRange: String,
    description: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 72×42dp dark rounded box with no content sits before the text column and keeps
        // the rows aligned.
        Box(
            modifier = Modifier
                .size(width = 72.dp, height = 42.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFF10243B)),
        )
        // The text column takes the width left over between the box and the chevron, so long
        // titles are ellipsized instead of moving the chevron.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = title,
                color = Color(0xFFF4F7FB),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = timeRange,
                modifier = Modifier.padding(top = 1.dp),
                color = Color(0xFF1D8CFF),
                fontSize = 11.sp,
            )
            // When the description is empty or only whitespace, this line is left out entirely, so
            // the row shows just the title and time.
            if (description.isNotBlank()) {
                Text(
                    text = description,
                    modifier = Modifier.padding(top = 1.dp),
                    color = Color(0xFF8595A9),
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color(0xFF8595A9),
        )
    }
}

/** Map a shell nav item to a Material vector icon. */
fun shellNavIcon(item: ShellNavItem): ImageVector = when (item) {
    // This when has no else branch, so the code compiles only while every ShellNavItem case is
    // listed here. Any new case needs both an icon here and a label in shellNavLabel.
    ShellNavItem.TV -> Icons.Filled.LiveTv
    ShellNavItem.GUIDE -> Icons.Filled.ViewList
    ShellNavItem.SEARCH -> Icons.Filled.Search
    ShellNavItem.LISTS -> Icons.Filled.FavoriteBorder
    ShellNavItem.MOVIES -> Icons.Filled.Movie
    ShellNavItem.SERIES -> Icons.Filled.Subscriptions
    ShellNavItem.BOOKS -> Icons.Filled.MenuBook
    ShellNavItem.SETTINGS -> Icons.Filled.Settings
}

/**
 * Reads the label for each item from the strings object. Some pairs do not share a name: GUIDE
 * reads tabEpg, TV reads tabChannels and LISTS reads tabFavorites. Like shellNavIcon, this when is
 * exhaustive with no fallback.
 */
fun shellNavLabel(item: ShellNavItem, proto: AppStringsPrototype): String = when (item) {
    ShellNavItem.TV -> proto.tabChannels
    ShellNavItem.GUIDE -> proto.tabEpg
    ShellNavItem.SEARCH -> proto.tabSearch
    ShellNavItem.LISTS -> proto.tabFavorites
    ShellNavItem.MOVIES -> proto.tabMovies
    ShellNavItem.SERIES -> proto.tabSeries
    ShellNavItem.BOOKS -> proto.tabBooks
    ShellNavItem.SETTINGS -> proto.tabSettings
}
