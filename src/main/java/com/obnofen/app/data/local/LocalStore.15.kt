package com.obnofen.app.data.local

import com.obnofen.app.data.settings.EpgMiniBarZapScope

class LocalStore {

    /**
     * Boolean.toString writes "true" or "false", matching the exact comparisons the getters use.
     */
    suspend fun setShowHdrBadgeEnabled(enabled: Boolean) {
        setSetting(KEY_SHOW_HDR_BADGE, enabled.toString())
    }

    /**
     * Defaults to disabled: only the exact string "true" turns it on.
     */
    suspend fun isShowPlayerStatsEnabled(): Boolean =
        getSetting(KEY_SHOW_PLAYER_STATS) == "true"

    suspend fun setShowPlayerStatsEnabled(enabled: Boolean) {
        setSetting(KEY_SHOW_PLAYER_STATS, enabled.toString())
    }

    /**
     * Defaults to enabled: only the exact string "false" turns it off, so a missing key or any
     * other value reads as true.
     */
    suspend fun isFavoritesQuickBarEnabled(): Boolean =
        getSetting(KEY_FAVORITES_QUICK_BAR_ENABLED) != "false"

    suspend fun setFavoritesQuickBarEnabled(enabled: Boolean) {
        setSetting(KEY_FAVORITES_QUICK_BAR_ENABLED, enabled.toString())
    }

    suspend fun isFavoritesOnlyFilterEnabled(): Boolean =
        getSetting(KEY_FAVORITES_ONLY_FILTER) == "true"

    suspend fun setFavoritesOnlyFilterEnabled(enabled: Boolean) {
        setSetting(KEY_FAVORITES_ONLY_FILTER, enabled.toString())
    }

    /**
     * A blank stored value is read as no filter, the same as a missing key.
     */
    suspend fun getChannelGroupFilter(): String? =
        getSetting(KEY_CHANNEL_GROUP_FILTER)?.takeIf { it.isNotBlank() }

    suspend fun setChannelGroupFilter(group: String?) {
        // Clearing deletes the key rather than storing an empty string, so the getter returns null
        // afterwards.
        if (group.isNullOrBlank()) {
            deleteSetting(KEY_CHANNEL_GROUP_FILTER)
        } else {
            setSetting(KEY_CHANNEL_GROUP_FILTER, group)
        }
    }

    /**
     * Stored per playlist and channel, so the same channel id in another playlist keeps its own
     * value.
     */
    suspend fun getChannelAudioPreference(playlistId: String, channelId: String): String? =
        getSetting(channelAudioPreferenceKey(playlistId, channelId))

    suspend fun setChannelAudioPreference(
        playlistId: String,
        channelId: String,
        preference: String,
    ) {
        setSetting(
            channelAudioPreferenceKey(playlistId, channelId),
            preference,
        )
    }

    suspend fun getChannelSubtitlePreference(playlistId: String, channelId: String): String? =
        getSetting(channelSubtitlePreferenceKey(playlistId, channelId))

    suspend fun setChannelSubtitlePreference(
        playlistId: String,
        channelId: String,
        preference: String,
    ) {
        setSetting(
            channelSubtitlePreferenceKey(playlistId, channelId),
            preference,
        )
    }

    /**
     * Enabled unless stored as "false", so it is on before anything is saved.
     */
    suspend fun isRememberChannelAudioEnabled(): Boolean =
        getSetting(KEY_REMEMBER_CHANNEL_AUDIO_ENABLED) != "false"

    suspend fun setRememberChannelAudioEnabled(enabled: Boolean) {
        setSetting(KEY_REMEMBER_CHANNEL_AUDIO_ENABLED, enabled.toString())
    }

    suspend fun isRememberChannelSubtitleEnabled(): Boolean =
        getSetting(KEY_REMEMBER_CHANNEL_SUBTITLE_ENABLED) != "false"

    suspend fun setRememberChannelSubtitleEnabled(enabled: Boolean) {
        setSetting(KEY_REMEMBER_CHANNEL_SUBTITLE_ENABLED, enabled.toString())
    }

    /** Whether the EPG mini bar is shown; enabled unless stored as "false". */
    suspend fun isEpgMiniBarEnabled(): Boolean =
        getSetting(KEY_EPG_MINI_BAR_ENABLED) != "false"

    suspend fun setEpgMiniBarEnabled(enabled: Boolean) {
        setSetting(KEY_EPG_MINI_BAR_ENABLED, enabled.toString())
    }

    /** Scope of channels the EPG mini bar zaps through. */
    suspend fun getEpgMiniBarZapScope(): EpgMiniBarZapScope =
        EpgMiniBarZapScope.fromStoredValue(
            getSetting(KEY_EPG_MINI_BAR_ZAP_SCOPE)
        )

    /**
     * The stored value must be one that fromStoredValue maps back to the same scope.
     */
    suspend fun setEpgMiniBarZapScope(scope: EpgMiniBarZapScope) {
        setSetting(KEY_EPG_MINI_BAR_ZAP_SCOPE, scope.storedValue)
    }

    /** Whether zapping from the EPG mini bar skips locked channels. */
    suspend fun isEpgMiniBarSkipLockedEnabled(): Boolean =
        getSetting(KEY_EPG_MINI_BAR_SKIP_LOCKED) != "false"

    suspend fun setEpgMiniBarSkipLockedEnabled(enabled: Boolean) {
        setSetting(KEY_EPG_MINI_BAR_SKIP_LOCKED, enabled.toString())
    }

    companion object {
        /**
         * These strings are the persisted keys; renaming one loses the values already saved under
         * it.
         */
        private const val KEY_SHOW_HDR_BADGE = "show_hdr_badge"
        private const val KEY_SHOW_PLAYER_STATS = "show_player_stats"
        private const val KEY_FAVORITES_QUICK_BAR_ENABLED = "favorites_quick_bar_enabled"
        private const val KEY_FAVORITES_ONLY_FILTER = "favorites_only_filter"
        private const val KEY_CHANNEL_GROUP_FILTER = "channel_group_filter"
        private const val KEY_REMEMBER_CHANNEL_AUDIO_ENABLED = "remember_channel_audio_enabled"
        private const val KEY_REMEMBER_CHANNEL_SUBTITLE_ENABLED = "remember_channel_subtitle_enabled"
        private const val KEY_EPG_MINI_BAR_ENABLED = "epg_mini_bar_enabled"
        private const val KEY_EPG_MINI_BAR_ZAP_SCOPE = "epg_mini_bar_zap_scope"
        private const val KEY_EPG_MINI_BAR_SKIP_LOCKED = "epg_mini_bar_skip_locked"
    }
}
