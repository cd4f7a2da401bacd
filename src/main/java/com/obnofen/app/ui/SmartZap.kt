package com.obnofen.app.ui

import com.obnofen.app.data.model.Channel
import java.util.Calendar
import kotlinx.coroutines.flow.update

/** Counts a tune of [channel] for this hour of the day, then offers the channels most tuned at this hour. */
internal suspend fun ObnofenViewModel.recordSmartZapTune(playlistId: String, channel: Channel) {
    store.recordSmartZapTune(playlistId, channel.id, channel.name)
    loadSmartZapHints(playlistId)
}

/** The playlist's channels most tuned at this hour of the day, as the smart zap row offers them. */
internal suspend fun ObnofenViewModel.loadSmartZapHints(playlistId: String) {
    val hints = store.getSmartZapSuggestions(playlistId, Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
    _state.update { it.copy(smartZapHints = hints) }
}
