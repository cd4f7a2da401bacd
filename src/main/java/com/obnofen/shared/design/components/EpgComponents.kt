/*
 * Compose pieces for a programme guide grid: a tinted, clickable programme cell, a fixed-width
 * time-axis slot, and a "now" marker built from a glowing vertical line and a time badge.
 * EpgNowMarkerOverlay stacks the line and an optional badge over its whole area and shifts both by
 * the same horizontal offset, so the badge stays tied to the line. Colours come partly from
 * MaterialTheme, partly from ObnofenThemeExtras and nowBadgeBrush, and partly from fixed ARGB
 * literals.
 */
package com.obnofen.shared.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obnofen.shared.design.ObnofenThemeExtras
import com.obnofen.shared.design.nowBadgeBrush

@Composable
fun EpgProgramCell(
    title: String,
    width: Dp,
    phase: EpgProgramPhase,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showText: Boolean = true,
) {
    // Picks the tint by phase. Past and future use theme colours unchanged; live uses epgLive at
    // 35% alpha, so it shows through to whatever lies beneath.
    val base =
        when (phase) {
            EpgProgramPhase.PAST -> ObnofenThemeExtras.epgPast
            EpgProgramPhase.LIVE -> ObnofenThemeExtras.epgLive.copy(alpha = 0.35f)
            EpgProgramPhase.FUTURE -> MaterialTheme.colorScheme.surface
        }
    // Selection replaces the phase tint rather than blending with it, so a selected cell looks the
    // same whether it is past, live or future.
    val bg =
        if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.28f) else base
    // Modifier order matters here. The 1dp end padding comes before clip, background and
    // clickable, so it leaves a gap between neighbouring cells that is neither tinted nor
    // clickable. With width = 120dp the visible block is 119dp. The inner padding after clickable
    // only insets the title.
    Box(
        modifier =
            modifier
                .width(width)
                .fillMaxHeight()
                .padding(end = 1.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(bg)
                .clickable(onClick = onClick)
                .padding(horizontal = 6.dp, vertical = 4.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // With showText false the cell still keeps its width, tint and click handling; only the
        // title is left out.
        if (showText) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
fun EpgNowLine(modifier: Modifier = Modifier) {
    val accent = Color(0xFF1D8CFF)
    Box(
        modifier =
            modifier
                .width(12.dp)
                .fillMaxHeight()
                .drawBehind {
                    // The glow is centred on the middle of the width this box actually receives.
                    // glowHalf does not depend on that width, so the glow is always 16dp wide.
                    val cx = size.width / 2f
                    val glowHalf = 8.dp.toPx()
                    // The colour stops are symmetric around 0.5, and startX and endX match the
                    // rectangle edges, so each stop maps to a fixed offset. For example, 0.38
                    // lands at cx - 8dp + 0.38 × 16dp = cx - 1.92dp.
                    drawRect(
                        brush =
                            Brush.horizontalGradient(
                                colorStops =
                                    *arrayOf(
                                        0f to Color.Transparent,
                                        0.38f to accent.copy(alpha = 0.16f),
                                        0.5f to accent.copy(alpha = 0.42f),
                                        0.62f to accent.copy(alpha = 0.16f),
                                        1f to Color.Transparent,
                                    ),
                                startX = cx - glowHalf,
                                endX = cx + glowHalf,
                            ),
                        topLeft = Offset(cx - glowHalf, 0f),
                        size = Size(glowHalf * 2f, size.height),
                    )
                    // A solid 2dp core is drawn over the glow and centred on the same cx.
                    val lineWidth = 2.dp.toPx()
                    drawRect(
                        color = Color(0xFF4DB8FF),
                        topLeft = Offset(cx - lineWidth / 2f, 0f),
                        size = Size(lineWidth, size.height),
                    )
                    // This 1dp translucent white highlight is drawn last, so it sits on top of the
                    // core line.
                    drawRect(
                        color = Color.White.copy(alpha = 0.55f),
                        topLeft = Offset(cx - 0.5.dp.toPx(), 0f),
                        size = Size(1.dp.toPx(), size.height),
                    )
                },
    )
}

@Composable
fun EpgNowTimeBadge(
    timeLabel: String,
    modifier: Modifier = Modifier,
) {
    // The same shape is reused for the shadow, clip and background so their outlines match.
    val pillShape = RoundedCornerShape(8.dp)
    Box(
        modifier =
            modifier
                .shadow(
                    elevation = 12.dp,
                    shape = pillShape,
                    clip = false,
                    ambientColor = Color(0xFF1D8CFF).copy(alpha = 0.38f),
                    spotColor = Color(0xFF1D8CFF).copy(alpha = 0.38f),
                )
                .clip(pillShape)
                .background(
                    brush = nowBadgeBrush,
                    shape = pillShape,
                )
                .padding(horizontal = 11.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = timeLabel,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/** Один overlay: линия + бейдж в одном дереве (центрирование через Box, не align на дочерних). */
@Composable
fun EpgNowMarkerOverlay(
    offsetXDp: Dp,
    showBadge: Boolean,
    badgeText: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The line host and the badge host share the same offset and zero width, so both are
        // aligned to one x position. Center places the line along the full height, and TopCenter
        // puts the badge at the top.
        Box(
            modifier =
                Modifier
                    .offset(x = offsetXDp, y = 0.dp)
                    .width(0.dp)
                    .fillMaxHeight(),
            contentAlignment = Alignment.Center,
        ) {
            EpgNowLine()
        }
        // The line is always drawn, but the badge only appears when showBadge is true. The badge
        // is declared after the line, so it is painted above it.
        if (showBadge) {
            Box(
                modifier =
                    Modifier
                        .offset(x = offsetXDp, y = 0.dp)
                        .width(0.dp)
                        .fillMaxHeight(),
                contentAlignment = Alignment.TopCenter,
            ) {
                EpgNowTimeBadge(badgeText)
            }
        }
    }
}

@Composable
fun EpgTimelineSlot(
    label: String,
    width: Dp,
    modifier: Modifier = Modifier,
) {
    // The slot sets no height, so its height comes from the caller's modifier or from the label
    // text.
    Box(
        modifier =
            modifier
                .width(width)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = Color(0xFF8B949E),
        )
    }
}
