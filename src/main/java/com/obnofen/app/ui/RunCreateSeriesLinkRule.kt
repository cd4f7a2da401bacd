/*
 * Suspending entry point that hands creation of a series-link rule for a playlist channel,
 * anchored on one program, to createSeriesLinkRuleInternal.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.Playlist

internal suspend fun ObnofenViewModel.runCreateSeriesLinkRule(playlist: Playlist, channel: Channel, anchorProgram: EpgProgram) {
    createSeriesLinkRuleInternal(playlist, channel, anchorProgram)
}
