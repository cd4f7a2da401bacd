/*
 * Draws one profile's entry in the profile picker as a single row. The row holds a 20dp circle
 * filled with the stored avatar colour, then the name taking the remaining width, then an optional
 * lock icon and an optional check icon.
 */
package com.obnofen.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obnofen.app.data.local.LocalProfileEntity
import com.obnofen.app.ui.ObnofenUiState

/** A profile in the picker: its avatar colour, name, a lock when it has a PIN, a check when active. */
@Composable
internal fun ProfileButtonContent(profile: LocalProfileEntity, state: ObnofenUiState) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // avatarColor goes straight into Color(...), so it has to hold a packed ARGB value.
        Box(Modifier.size(20.dp).background(Color(profile.avatarColor), CircleShape))
        Text(profile.name, modifier = Modifier.weight(1f))
        // Both icons are decorative, with no content description. A profile can show both at once,
        // with the lock first.
        if (profile.pinHash != null) Icon(Icons.Default.Lock, contentDescription = null)
        // The check appears only when the ids match. A null activeProfileId therefore gives no
        // check on any profile.
        if (profile.id == state.activeProfileId) Icon(Icons.Default.Check, contentDescription = null)
    }
}
