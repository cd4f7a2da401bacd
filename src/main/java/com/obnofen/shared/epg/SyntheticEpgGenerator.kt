/*
 * Produces placeholder guide entries with a localized no-information title and one time window
 * around the given time. It makes one program for each of the first maxChannels channels that
 * resolve an EPG id.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.EpgProgram
import com.obnofen.shared.settings.AppLocale

object SyntheticEpgGenerator {

    fun placeholderTitle(locale: AppLocale): String = when (locale) {
        AppLocale.PL -> "Brak informacji"
        AppLocale.EN -> "No information"
        AppLocale.DE -> "Keine Informationen"
        AppLocale.FR -> "Pas d'information"
    }

    fun forChannels(
        channels: List<Channel>,
        nowMs: Long = System.currentTimeMillis(),
        pastHours: Int = 1,
        futureHours: Int = 2,
        maxChannels: Int = 160,
        locale: AppLocale = AppLocale.PL,
    ): List<EpgProgram> {
        val title = placeholderTitle(locale)
        // With the defaults, the window runs from nowMs minus 3,600,000 ms to nowMs plus 7,200,000
        // ms, which is three hours long.
        val windowStart = nowMs - pastHours * 3_600_000L
        val windowEnd = nowMs + futureHours * 3_600_000L
        return channels.take(maxChannels).mapNotNull { channel ->
            val epgId = channel.resolvedEpgId()
            // Channels whose resolved EPG id is blank are skipped, so fewer programs than channels
            // may come back.
            if (epgId.isBlank()) return@mapNotNull null
            EpgProgram(
                channelId = epgId,
                title = title,
                startMs = windowStart,
                stopMs = windowEnd,
                description = "",
                category = "",
            )
        }
    }
}
