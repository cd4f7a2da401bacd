/*
 * Decides whether a not-yet-notified reminder is due, firing only inside the lead window before
 * start.
 */
package com.obnofen.shared.epg

import com.obnofen.shared.panel.UserPrefsSync

object EpgReminderNotify {

    fun shouldNotify(
        reminder: UserPrefsSync.EpgReminderDto,
        nowMs: Long,
        leadMinutes: Int = 5,
    ): Boolean {
        if (reminder.notified) return false
        if (nowMs >= reminder.startMs) return false
        // With startMs 1_000_000 and a lead of 5 minutes, triggerAt is 700_000.
        val leadMs = leadMinutes.coerceIn(1, 60) * 60_000L
        val triggerAt = reminder.startMs - leadMs
        return nowMs >= triggerAt
    }
}
