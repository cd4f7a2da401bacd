/*
 * Draws a pill-shaped audio track switcher that shows nothing unless there are at least two
 * tracks. A text label toggles between two states held by the caller through expanded and
 * onExpandedChange. When collapsed, one chip shows the current track and its click calls
 * onCycleAudio. When expanded, every track gets a chip whose click reports the choice through
 * onSelectAudio and then collapses the list. Both chip kinds share the same colors and
 * accessibility description.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.playback.PlayerTrackOption

@Composable
fun AudioQuickSwitchOverlay(
    audioTracks: List<PlayerTrackOption>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onSelectAudio: (PlayerTrackOption) -> Unit,
    onCycleAudio: () -> Unit,
    modifier: Modifier = Modifier
) {
    // With zero or one track there is nothing to switch to, so the overlay emits nothing at all,
    // not even the label.
    if (audioTracks.size < 2) {
        return
    }
    val audioLabel = stringResource(R.string.audio_quick_switch_label)
    val audioDesc = stringResource(R.string.audio_quick_switch_desc)
    // Falls back to the first track when no option is flagged as selected; the early return
    // guarantees audioTracks is non-empty here, so first() cannot throw.
    val selectedAudio = audioTracks.firstOrNull { it.isSelected }
        ?: audioTracks.first()
    Row(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.72f), RoundedCornerShape(24.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is the only control that opens or closes the track list, and it flips the
        // caller's expanded flag rather than keeping any state of its own.
        Text(
            text = audioLabel,
            modifier = Modifier
                .clickable { onExpandedChange(!expanded) }
                .focusable()
                .padding(horizontal = 4.dp),
            color = Color.White.copy(alpha = 0.9f),
            style = MaterialTheme.typography.labelLarge
        )
        if (expanded) {
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                contentPadding = PaddingValues(end = 4.dp)
            ) {
                // LazyRow requires unique item keys, so each groupIndex and trackIndex pair may
                // appear only once in audioTracks; for example, tracks 1:0 and 1:1 are distinct,
                // but two entries keyed 1:0 are not allowed.
                items(
                    items = audioTracks,
                    key = { "${it.groupIndex}:${it.trackIndex}" }
                ) { option ->
                    FilterChip(
                        selected = option.isSelected,
                        onClick = {
                            onSelectAudio(option)
                            onExpandedChange(false)
                        },
                        label = {
                            Text(
                                text = option.label,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                color = if (option.isSelected) Color.Black
                                else Color.White.copy(alpha = 0.85f)
                            )
                        },
                        colors = audioChipColors,
                        modifier = Modifier
                            .focusable()
                            .semantics { contentDescription = audioDesc }
                    )
                }
            }
        } else {
            // The collapsed chip is always drawn as selected, and clicking it cycles to another
            // track in place instead of opening the list.
            FilterChip(
                selected = true,
                onClick = onCycleAudio,
                label = {
                    Text(text = selectedAudio.label)
                },
                colors = audioChipColors,
                modifier = Modifier
                    .focusable()
                    .semantics { contentDescription = audioDesc }
            )
        }
    }
}

/**
 * This is a getter rather than a stored value because filterChipColors is composable and can only
 * be called during composition; each read builds the color set anew.
 */
private val audioChipColors: SelectableChipColors
    @Composable get() = FilterChipDefaults.filterChipColors(
        containerColor = Color.White.copy(alpha = 0.12f),
        labelColor = Color.White.copy(alpha = 0.85f),
        selectedContainerColor = Color(0xFF81D4FA).copy(alpha = 0.35f),
        selectedLabelColor = Color.White
    )
