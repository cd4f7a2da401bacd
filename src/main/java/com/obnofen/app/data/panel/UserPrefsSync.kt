package com.obnofen.app.data.panel

/**
 * User playback preference keys (per playlist / per channel).
 */
object UserPrefsSync {
    const val SUBTITLE_PREF_KEY_PREFIX = "subtitle_pref_"
    const val AUDIO_PREF_KEY_PREFIX = "audio_pref_"

    fun subtitlePrefKey(playlistId: String): String =
        "$SUBTITLE_PREF_KEY_PREFIX$playlistId"

    fun audioPrefKey(playlistId: String): String =
        "$AUDIO_PREF_KEY_PREFIX$playlistId"

    /**
     * Playlist "p1", channel "c9" gives "audio_pref_p1|c9".
     */
    fun channelAudioPrefKey(playlistId: String, channelId: String): String =
        "$AUDIO_PREF_KEY_PREFIX${channelAudioPrefMapKey(playlistId, channelId)}"

    fun channelAudioPrefMapKey(playlistId: String, channelId: String): String =
        "$playlistId|$channelId"

    /**
     * Holds only while playlist ids never contain "|"; such an id would be read as a channel key.
     */
    fun isChannelAudioPrefMapKey(key: String): Boolean = key.contains("|")

    fun channelSubtitlePrefKey(playlistId: String, channelId: String): String =
        "$SUBTITLE_PREF_KEY_PREFIX${channelSubtitlePrefMapKey(playlistId, channelId)}"

    fun channelSubtitlePrefMapKey(playlistId: String, channelId: String): String =
        "$playlistId|$channelId"

    fun isChannelSubtitlePrefMapKey(key: String): Boolean = key.contains("|")

    /** Suffix of [key] after `subtitle_pref_`, or null if the key lacks that prefix. */
    fun playlistIdFromSubtitlePrefKey(key: String): String? {
        val rest = key.removePrefix(SUBTITLE_PREF_KEY_PREFIX)
        // removePrefix returns the input unchanged when the prefix is absent. Channel keys yield
        // "playlistId|channelId".
        return if (rest != key) rest else null
    }
}
