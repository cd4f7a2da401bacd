/*
 * Holds the app's user settings as one immutable, serializable record in which every field has a
 * default. Helper methods clamp or trim the raw stored values before callers use them. The
 * companion turns the record into JSON and back. Decoding never throws: null, blank or unreadable
 * input gives a fully default instance. Key lookups pass the player map or the guide map to
 * RemoteKeyMapper.
 */
package com.obnofen.shared.settings

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Every property has a default, so stored JSON that lacks a key still decodes, with that key's
 * default filled in.
 */
@Serializable
data class AppParitySettings(
    val autoStartOnBoot: Boolean = false,
    val autoStartOnWake: Boolean = false,
    val confirmExit: Boolean = true,
    val userAgent: String = "",
    val udpProxy: String = "",
    val bufferSize: BufferSize = BufferSize.LARGE,
    val audioDecoder: DecoderMode = DecoderMode.HARDWARE,
    val videoDecoder: DecoderMode = DecoderMode.HARDWARE,
    val afrEnabledLive: Boolean = false,
    val afrEnabledVod: Boolean = false,
    val surroundDefault: Boolean = true,
    val audioPassthrough: Boolean = false,
    val externalPlayerMode: ExternalPlayerMode = ExternalPlayerMode.OFF,
    val skipStepSeconds: Int = 30,
    val skipBarMinutes: Int = 1,
    val audioOffsetMs: Int = 0,
    val applyAudioOffsetToAll: Boolean = false,
    val fontScale: FontScale = FontScale.MEDIUM,
    val uiTransparencyPercent: Int = 0,
    val backgroundTheme: BackgroundTheme = BackgroundTheme.DARK,
    val selectionAccent: SelectionAccent = SelectionAccent.BLUE,
    val locale: AppLocale = AppLocale.PL,
    val guideRowCount: Int = 7,
    val showChannelNumbers: Boolean = false,
    val showChannelNames: Boolean = true,
    val twoLineChannelNames: Boolean = false,
    val showCatchupIcon: Boolean = true,
    val previewEnabled: Boolean = true,
    val autoplayGuidePreview: Boolean = false,
    val stayOnGuide: Boolean = false,
    val showBlackScreenOnSwitch: Boolean = false,
    val infoPanelCardStyle: Boolean = true,
    val infoPanelShowClock: Boolean = true,
    val infoPanelShowMediaProps: Boolean = true,
    val overlayClockEnabled: Boolean = false,
    val panelsTimeoutSec: Int = 5,
    val recentChannelCount: Int = 10,
    val recentChannelDelaySec: Int = 5,
    val namePrefixes: List<String> = emptyList(),
    val nameSuffixes: List<String> = emptyList(),
    val namesEditorEnabled: Boolean = false,
    val epgPastDays: Int = 1,
    val storeEpgDescriptions: Boolean = true,
    val epgUpdateOnAppStart: Boolean = false,
    val epgUpdateOnPlaylistChange: Boolean = true,
    val epgUpdateIntervalHours: Int = 24,
    val epgHubGapFill: Boolean = true,
    val recordingFolderUri: String = "",
    val downloadFolderUri: String = "",
    val recordPaddingBeforeMin: Int = 1,
    val recordPaddingAfterMin: Int = 2,
    val remindBeforeMin: Int = 5,
    val reminderPopupTimeoutSec: Int = 15,
    val reminderDefaultAction: ReminderDefaultAction = ReminderDefaultAction.WATCH,
    val reminderWakeFromSleep: Boolean = false,
    val pinForSettings: Boolean = false,
    val pinForPlaylists: Boolean = false,
    val pinForEpg: Boolean = false,
    val pinForChannelOptions: Boolean = false,
    val pinForGroupOptions: Boolean = true,
    val pinForRecord: Boolean = false,
    val pinSessionTimeoutSec: Int = 300,
    val playerKeyMap: Map<String, String> = emptyMap(),
    val guideKeyMap: Map<String, String> = emptyMap(),
    // Search
    val preferVoiceSearch: Boolean = false,
    val searchShowHistory: Boolean = true,
    val searchFavoritesFirst: Boolean = true,
    // TMDB metadata enrichment.
    val tmdbApiKey: String = "",
    val tmdbEnrichmentEnabled: Boolean = false,
    // Network backup path (blank means unset).
    val backupNetworkPath: String = "",
    val backupAutoExportEnabled: Boolean = false,
    // Desktop update channel and silent install.
    val desktopUpdateChannel: UpdateChannel = UpdateChannel.STABLE,
    val desktopUpdateSilentInstall: Boolean = false,
) {
    // Trims the stored path and returns null when nothing is left, so callers can test for null
    // instead of a blank string.
    fun resolvedBackupNetworkPath(): String? =
        backupNetworkPath.trim().takeIf { it.isNotBlank() }

    // A whitespace-only userAgent counts as unset and yields fallback; otherwise the trimmed value
    // is returned.
    fun resolvedUserAgent(fallback: String): String =
        userAgent.trim().ifBlank { fallback }

    // Clamps the step to 5..120 seconds before converting; for example a stored 200 gives 120_000
    // ms and a stored 0 gives 5_000 ms.
    fun skipStepMs(): Long = skipStepSeconds.coerceIn(5, 120) * 1_000L
    // Clamps to 1..30 minutes; for example a stored 45 gives 30 × 60_000 = 1_800_000 ms.
    fun skipBarMs(): Long = skipBarMinutes.coerceIn(1, 30) * 60_000L

    // Keeps the guide between 5 and 12 rows whatever was stored, so 3 becomes 5 and 20 becomes 12.
    fun guideRowCountClamped(): Int = guideRowCount.coerceIn(5, 12)

    // The percent is capped at 70 and then inverted into an alpha, so the result stays in 0.3..1;
    // for example 25 gives 0.75 and 90 gives 0.3.
    fun uiTransparencyAlpha(): Float =
        (1f - uiTransparencyPercent.coerceIn(0, 70) / 100f).coerceIn(0.3f, 1f)

    // Looks the key up only in playerKeyMap, so the same key code can map to a different action in
    // the guide.
    fun playerActionForKey(keyCode: Int): RemotePlayerAction? =
        RemoteKeyMapper.actionFor(playerKeyMap, keyCode)

    // Same lookup as the player version, but against guideKeyMap.
    fun guideActionForKey(keyCode: Int): RemotePlayerAction? =
        RemoteKeyMapper.actionFor(guideKeyMap, keyCode)

    companion object {
        // ignoreUnknownKeys lets JSON holding keys this class lacks still decode, and
        // encodeDefaults writes every field even when it equals its default.
        private val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }

        // The values are in seconds, the same unit as pinSessionTimeoutSec, and they include its
        // default of 300.
        val PIN_SESSION_TIMEOUT_OPTIONS = listOf(0, 300, 900, 1800, 3600)

        fun decode(raw: String?): AppParitySettings {
            if (raw.isNullOrBlank()) return AppParitySettings()
            // runCatching turns any failure, such as malformed JSON or a wrong value type, into a
            // fresh default instance instead of an exception.
            return runCatching { json.decodeFromString<AppParitySettings>(raw) }.getOrDefault(AppParitySettings())
        }

        // Uses the same Json configuration as decode, so its output decodes back to an equal
        // instance.
        fun encode(settings: AppParitySettings): String = json.encodeToString(settings)
    }
}
