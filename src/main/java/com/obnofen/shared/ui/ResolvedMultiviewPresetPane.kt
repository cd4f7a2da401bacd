/*
 * Pairs a resolved channel with the playlist id it came from.
 */
package com.obnofen.shared.ui

import com.obnofen.shared.model.Channel

data class ResolvedMultiviewPresetPane(
    val channel: Channel,
    val playlistId: String,
)
