/*
 * Bundles a channel, an EPG program and a nullable logo URL.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram

data class EpgPreviewState(
    val channel: Channel,
    val program: EpgProgram,
    val logoUrl: String?
)
