package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.local.SmartZapEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.ui.components.RecentChannelsRail

/** Smart zap: the channels usually watched at this hour, most tuned first; a tap tunes one. */
@Composable
internal fun SmartZapRow(hints: List<SmartZapEntity>, channels: List<Channel>, channelNumberFor: (Channel) -> Int?, onSelect: (Channel) -> Unit) {
    val offered = hints.mapNotNull { hint -> channels.firstOrNull { it.id == hint.channelId } }
    if (offered.isEmpty()) return
    val title = stringResource(R.string.smart_zap)
    ScreenHeader(title, stringResource(R.string.smart_zap_subtitle), Modifier.padding(horizontal = 16.dp))
    // The rail describes itself as the recent channels; the outer description names this row instead.
    RecentChannelsRail(offered, channelNumberFor, onSelect, Modifier.semantics { contentDescription = title })
}
