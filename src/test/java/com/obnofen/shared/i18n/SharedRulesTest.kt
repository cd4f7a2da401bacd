/*
 * Covers shared rules: every locale gets string tables, remote key maps accept only known actions,
 * and the platform clock yields ISO day numbers.
 */
package com.obnofen.shared.i18n

import com.obnofen.shared.epg.dayOfWeekIso
import com.obnofen.shared.settings.AppLocale
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.shared.settings.RemotePlayerAction
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SharedRulesTest {
    @Test
    fun stringTablesReachEveryLocaleAndForwardTheirExtras() {
        val en = AppStringsProvider.forLocale(AppLocale.EN)
        assertEquals("Enter PIN to switch profile.", en.profilePinPrompt)
        assertEquals("Cancel", en.cancel)
        assertEquals("Play anyway", en.xtreamConnectionLimitConfirmPlay)
        assertEquals("Abbrechen", AppStringsProvider.forLocale(AppLocale.DE).cancel)
        // Each provider is built and read for every locale, not just the two checked by value
        // above.
        AppLocale.entries.forEach { locale ->
            PrototypeStringsProvider.forLocale(locale).tabChannels
            DesktopStatusProvider.forLocale(locale)
            DesktopUiStringsProvider.forLocale(locale)
            SettingsLabelsProvider.forLocale(locale).accentBlue
        }
    }

    @Test
    fun remoteKeysMapOnlyToKnownActions() {
        val settings = AppParitySettings(playerKeyMap = mapOf("166" to "CHANNEL_UP", "183" to "NOPE"))
        assertEquals(RemotePlayerAction.CHANNEL_UP, settings.playerActionForKey(166))
        // 183 maps to an unknown action name, which is dropped rather than failing.
        assertNull(settings.playerActionForKey(183))
        // The player key map does not feed guide actions.
        assertNull(settings.guideActionForKey(166))
        // The settings, key map included, survive an encode and decode round trip.
        assertEquals(settings, AppParitySettings.decode(AppParitySettings.encode(settings)))
    }

    @Test
    fun platformClockGivesTheDayOfWeek() {
        val tz = TimeZone.getDefault()
        // Pinned to UTC so the day is fixed, and restored afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // 2023-11-14 22:13:20 UTC, a Tuesday.
            assertEquals(2, dayOfWeekIso(1_700_000_000_000))
        } finally {
            TimeZone.setDefault(tz)
        }
    }
}
