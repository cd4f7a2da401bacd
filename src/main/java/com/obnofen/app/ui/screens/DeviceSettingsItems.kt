package com.obnofen.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnofen.app.R
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.LocalStore
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.data.settings.EpgMiniBarZapScope
import com.obnofen.app.playback.AudioOffsetState
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel

@Composable
private fun onOff(on: Boolean): String = stringResource(if (on) R.string.device_on else R.string.device_off)

/** The next entry after [current], wrapping round (the first entry when [current] isn't listed). */
private fun <T> List<T>.nextAfter(current: T): T = this[(indexOf(current) + 1) % size]

/** The next offset a [step] on, back to [min] past [max]. */
private fun nextOffset(current: Int, step: Int, min: Int, max: Int): Int = if (current + step > max) min else current + step

@Composable
private fun speedLabel(speed: Float): String = when (speed) {
    0.5f -> stringResource(R.string.playback_speed_0_5)
    1.5f -> stringResource(R.string.playback_speed_1_5)
    2.0f -> stringResource(R.string.playback_speed_2)
    else -> stringResource(R.string.playback_speed_1)
}

@Composable
private fun scopeLabel(scope: EpgMiniBarZapScope): String = stringResource(
    when (scope) {
        EpgMiniBarZapScope.GROUP -> R.string.settings_epg_mini_bar_zap_group
        EpgMiniBarZapScope.FAVORITES -> R.string.settings_epg_mini_bar_zap_favorites
        EpgMiniBarZapScope.RECENT -> R.string.settings_epg_mini_bar_zap_recent
    },
)

/**
 * The app's own per-device settings (LocalStore): player, lists and guide, background jobs. Each row shows
 * its value and a click moves it to the next one, stored and applied at once.
 */
internal fun LazyListScope.deviceSettingsItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    val s = state
    val vm = viewModel
    item { ScreenHeader(stringResource(R.string.device_settings_title)) }
    // Player
    item { SettingRow(stringResource(R.string.settings_player_gestures), onOff(s.playerGesturesEnabled)) { vm.setPlayerGesturesEnabled(!s.playerGesturesEnabled) } }
    item { SettingRow(stringResource(R.string.settings_volume_zone_gestures), onOff(s.volumeZoneGesturesEnabled)) { vm.setVolumeZoneGesturesEnabled(!s.volumeZoneGesturesEnabled) } }
    item { SettingRow(stringResource(R.string.settings_player_zoom), onOff(s.playerZoomEnabled)) { vm.setPlayerZoomEnabled(!s.playerZoomEnabled) } }
    item { SettingRow(stringResource(R.string.settings_show_hdr_badge), onOff(s.showHdrBadge)) { vm.setShowHdrBadge(!s.showHdrBadge) } }
    item { SettingRow(stringResource(R.string.settings_show_player_stats), onOff(s.showPlayerStats)) { vm.setShowPlayerStats(!s.showPlayerStats) } }
    item { SettingRow(stringResource(R.string.settings_stream_quality_osd), onOff(s.streamQualityOsdEnabled)) { vm.setStreamQualityOsdEnabled(!s.streamQualityOsdEnabled) } }
    item {
        SettingRow(stringResource(R.string.settings_osd_auto_hide), stringResource(R.string.settings_osd_auto_hide_option_seconds, s.osdAutoHideSeconds)) {
            vm.setOsdAutoHideSeconds(LocalStore.OSD_AUTO_HIDE_SECONDS_OPTIONS.nextAfter(s.osdAutoHideSeconds))
        }
    }
    if (s.selectedPlaylist != null) {
        item {
            SettingRow(stringResource(R.string.tracks_subtitle_offset), stringResource(R.string.tracks_subtitle_offset_value, s.subtitleOffsetMs)) {
                vm.setSubtitleOffsetMs(nextOffset(s.subtitleOffsetMs, LocalStore.SUBTITLE_OFFSET_STEP_MS, LocalStore.SUBTITLE_OFFSET_MIN_MS, LocalStore.SUBTITLE_OFFSET_MAX_MS))
            }
        }
    }
    item {
        SettingRow(stringResource(R.string.settings_audio_offset), stringResource(R.string.tracks_audio_offset_value, s.parity.audioOffsetMs)) {
            vm.setAudioOffsetMs(nextOffset(s.parity.audioOffsetMs, LocalStore.SUBTITLE_OFFSET_STEP_MS, AudioOffsetState.MIN_MS, AudioOffsetState.MAX_MS))
        }
    }
    item {
        SettingRow(stringResource(R.string.settings_playback_speed), speedLabel(s.playbackSpeed)) {
            vm.setPlaybackSpeed(LocalStore.nextPlaybackSpeed(s.playbackSpeed))
        }
    }
    item { SettingRow(stringResource(R.string.settings_remember_channel_audio), onOff(s.rememberChannelAudioEnabled)) { vm.setRememberChannelAudioEnabled(!s.rememberChannelAudioEnabled) } }
    item { SettingRow(stringResource(R.string.settings_remember_channel_subtitle), onOff(s.rememberChannelSubtitleEnabled)) { vm.setRememberChannelSubtitleEnabled(!s.rememberChannelSubtitleEnabled) } }
    item { SettingRow(stringResource(R.string.settings_stream_error_auto_skip), onOff(s.streamErrorAutoSkipEnabled)) { vm.setStreamErrorAutoSkipEnabled(!s.streamErrorAutoSkipEnabled) } }
    item {
        SettingRow(stringResource(R.string.settings_stream_error_auto_skip_seconds), stringResource(R.string.settings_osd_auto_hide_option_seconds, s.streamErrorAutoSkipSeconds)) {
            vm.setStreamErrorAutoSkipSeconds(LocalStore.STREAM_ERROR_AUTO_SKIP_SECONDS_OPTIONS.nextAfter(s.streamErrorAutoSkipSeconds))
        }
    }
    item { SettingRow(stringResource(R.string.settings_stream_error_auto_skip_skip_locked), onOff(s.streamErrorAutoSkipSkipLocked)) { vm.setStreamErrorAutoSkipSkipLocked(!s.streamErrorAutoSkipSkipLocked) } }
    item { SettingRow(stringResource(R.string.settings_auto_next_episode), onOff(s.autoNextEpisodeEnabled)) { vm.show { it.copy(autoNextEpisodeEnabled = !it.autoNextEpisodeEnabled) } } }
    item { SettingRow(stringResource(R.string.settings_binge_mode), onOff(s.bingeModeEnabled)) { vm.setBingeModeEnabled(!s.bingeModeEnabled) } }
    // Lists and guide
    item { SettingRow(stringResource(R.string.settings_favorites_quick_bar), onOff(s.favoritesQuickBarEnabled)) { vm.setFavoritesQuickBarEnabled(!s.favoritesQuickBarEnabled) } }
    item { SettingRow(stringResource(R.string.settings_recent_channels_rail), onOff(s.recentChannelsRailEnabled)) { vm.setRecentChannelsRailEnabled(!s.recentChannelsRailEnabled) } }
    item {
        val groups = listOf<String?>(null) + s.channelGroups.map { it.name }
        SettingRow(stringResource(R.string.group_filter_label), s.selectedGroupFilter ?: stringResource(R.string.group_filter_all_groups)) {
            vm.setChannelGroupFilter(groups.nextAfter(s.selectedGroupFilter))
        }
    }
    item { SettingRow(stringResource(R.string.settings_epg_mini_bar), onOff(s.epgMiniBarEnabled)) { vm.setEpgMiniBarEnabled(!s.epgMiniBarEnabled) } }
    item {
        SettingRow(stringResource(R.string.settings_epg_mini_bar_zap_scope), scopeLabel(s.epgMiniBarZapScope)) {
            vm.setEpgMiniBarZapScope(EpgMiniBarZapScope.entries.nextAfter(s.epgMiniBarZapScope))
        }
    }
    item { SettingRow(stringResource(R.string.settings_epg_mini_bar_skip_locked), onOff(s.epgMiniBarSkipLocked)) { vm.setEpgMiniBarSkipLocked(!s.epgMiniBarSkipLocked) } }
    if (s.selectedPlaylist?.type == PlaylistType.XTREAM) {
        item {
            SettingRow(stringResource(R.string.settings_xtream_bouquets_section), if (s.xtreamCategoriesLoading) stringResource(R.string.settings_xtream_bouquets_loading) else null) { vm.loadXtreamCategories() }
        }
        items(s.xtreamCategories, key = { "xtream-category-${it.id}" }) { category ->
            val hidden = s.hiddenBouquets.any { it.categoryId == category.id }
            SettingRow(category.name, stringResource(if (hidden) R.string.settings_xtream_bouquet_state_hidden else R.string.settings_xtream_bouquet_state_visible)) { vm.toggleBouquetHidden(category) }
        }
    }
    item {
        SettingRow(stringResource(R.string.settings_epg_cache_ttl), stringResource(R.string.settings_epg_cache_ttl_minutes, s.epgCacheTtlMinutes)) {
            vm.setEpgCacheTtlMinutes(ChannelCache.EPG_TTL_MINUTE_OPTIONS.nextAfter(s.epgCacheTtlMinutes))
        }
    }
    if (s.selectedPlaylist != null) item { SettingRow(stringResource(R.string.settings_clear_cache), null, vm::clearSelectedPlaylistCache) }
    item { SettingRow(stringResource(R.string.device_clear_all_caches), null, vm::clearAllCaches) }
    // Background
    item { SettingRow(stringResource(R.string.settings_boot_resume_last_channel), onOff(s.bootResumeLastChannelEnabled)) { vm.setBootResumeLastChannelEnabled(!s.bootResumeLastChannelEnabled) } }
    item { SettingRow(stringResource(R.string.settings_dvr_conflict_auto_resolve), onOff(s.dvrConflictAutoResolveEnabled)) { vm.setDvrConflictAutoResolveEnabled(!s.dvrConflictAutoResolveEnabled) } }
    item { SettingRow(stringResource(R.string.settings_dvr_auto_cleanup), onOff(s.dvrAutoCleanupEnabled)) { vm.setDvrAutoCleanupEnabled(!s.dvrAutoCleanupEnabled) } }
    dvrStorageSettingsItems(s, vm)
    item { SettingRow(stringResource(R.string.settings_profile_auto_backup), onOff(s.profileAutoBackupEnabled)) { vm.setProfileAutoBackupEnabled(!s.profileAutoBackupEnabled) } }
    item { SettingRow(stringResource(R.string.settings_series_auto_refresh), onOff(s.seriesAutoRefresh)) { vm.setSeriesAutoRefresh(!s.seriesAutoRefresh) } }
    item { SettingRow(stringResource(R.string.settings_playlist_sync_notify), onOff(s.playlistSyncNotifyEnabled)) { vm.setPlaylistSyncNotifyEnabled(!s.playlistSyncNotifyEnabled) } }
    item { SettingRow(stringResource(R.string.settings_epg_reminder_templates_auto_apply), onOff(s.epgReminderTemplatesAutoApply)) { vm.setEpgReminderTemplatesAutoApply(!s.epgReminderTemplatesAutoApply) } }
    items(s.epgReminderTemplates, key = { "template-preset-save-${it.id}" }) { template ->
        SettingRow(stringResource(R.string.settings_epg_reminder_template_save_as_preset, template.name), template.keywordPattern) { vm.saveEpgReminderTemplatePreset(template) }
    }
    items(s.epgReminderTemplateCustomPresets, key = { "template-preset-${it.id}" }) { preset ->
        SettingRow(stringResource(R.string.settings_epg_reminder_template_remove_preset, preset.name), preset.keywordPattern) { vm.removeEpgReminderTemplatePreset(preset.id) }
    }
}
