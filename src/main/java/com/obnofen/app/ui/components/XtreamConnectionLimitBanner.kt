/*
 * Renders a full-width text strip that compares active connections against the allowed maximum,
 * using tertiary container colours for WARN and error container colours for CRIT.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obnofen.app.R
import com.obnofen.shared.protocol.XtreamConnectionLimitLevel
import com.obnofen.shared.protocol.XtreamConnectionLimitWarning

/**
 * Connection limit banner. Renders nothing when there's no data or level is OK.
 */
@Composable
fun XtreamConnectionLimitBanner(
    warning: XtreamConnectionLimitWarning?,
    modifier: Modifier = Modifier,
) {
    if (warning == null) return
    if (warning.level == XtreamConnectionLimitLevel.OK) return
    // Both whens are used as values, so they must be exhaustive and name OK, even though the guard
    // above returns early for it.
    val (bg, fg) = when (warning.level) {
        XtreamConnectionLimitLevel.WARN -> MaterialTheme.colorScheme.tertiaryContainer to
            MaterialTheme.colorScheme.onTertiaryContainer
        XtreamConnectionLimitLevel.CRIT -> MaterialTheme.colorScheme.errorContainer to
            MaterialTheme.colorScheme.onErrorContainer
        XtreamConnectionLimitLevel.OK -> MaterialTheme.colorScheme.surfaceVariant to
            MaterialTheme.colorScheme.onSurfaceVariant
    }
    val message = when (warning.level) {
        // Both strings get the active count and then the maximum as format arguments; for example,
        // a WARN with 3 of 4 connections formats the warn string with 3 then 4.
        XtreamConnectionLimitLevel.WARN -> stringResource(
            R.string.xtream_connection_limit_banner_warn,
            warning.activeConnections,
            warning.maxConnections,
        )
        XtreamConnectionLimitLevel.CRIT -> stringResource(
            R.string.xtream_connection_limit_banner_crit,
            warning.activeConnections,
            warning.maxConnections,
        )
        XtreamConnectionLimitLevel.OK -> ""
    }
    // Background comes after fillMaxWidth so the colour spans the full width, and padding comes
    // after background so the colour also fills the padded area around the text.
    Text(
        text = message,
        color = fg,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.SemiBold,
        modifier = modifier
            .fillMaxWidth()
            .background(bg)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}
