/*
 * Picks a channel logo URL by trying sources in a fixed order, and otherwise draws a placeholder:
 * a gradient derived from the channel name with its first letter centred on it.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obnofen.app.ObnofenConfig
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.shared.logo.ObnofenLogoConfig

/** Resolve channel logo URL: channel logo, then logo service, then EPG icon, then EPG image. */
fun resolveLogoUrl(channel: Channel, epgProgram: EpgProgram? = null): String? {
    // A blank string counts as absent at each step, so it falls through to the next source instead
    // of being returned.
    channel.logoUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    val logoBase = ObnofenLogoConfig.effectiveBaseUrl(ObnofenConfig.panelUrl)
    // EPG artwork is consulted only when the logo config yields null here.
    ObnofenLogoConfig.resolveUrl(logoBase, channel.epgId, channel.name)?.let { return it }
    epgProgram?.iconUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    epgProgram?.image?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    return null
}

/**
 * Leading whitespace is skipped, e.g. "  news" gives "N"; an empty or blank name gives "?".
 */
fun channelLogoInitial(channelName: String): String =
    channelName.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"

/** Stable gradient seeded from the channel name. */
fun gradientColorsForChannelName(channelName: String): Pair<Color, Color> {
    val seed = kotlin.math.abs(channelName.hashCode())
    // The two hues come from successive base-360 digits of the seed, e.g. seed 1000 gives hue1 280
    // and hue2 2.
    val hue1 = (seed % 360).toFloat()
    val hue2 = ((seed / 360) % 360).toFloat()
    return Pair(
        Color.hsv(hue = hue1, saturation = 0.55f, value = 0.7f),
        Color.hsv(hue = hue2, saturation = 0.5f, value = 0.45f),
    )
}

@Composable
fun ChannelLogoGradientPlaceholder(
    channelName: String,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
) {
    val (start, end) = gradientColorsForChannelName(channelName)
    val initial = channelLogoInitial(channelName)
    // Text scales with the box, e.g. 40 dp gives 18 sp, but is floored so 20 dp gives 10 sp, not
    // 9.
    val fontSize = (size.value * 0.45f).coerceAtLeast(10f).sp
    Box(
        modifier = modifier.background(Brush.linearGradient(listOf(start, end))),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = initial,
            color = Color.White,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
        )
    }
}
