package com.obnofen.app.ui.screens

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.media3.ui.PlayerView
import com.obnofen.app.R
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.SeriesItem
import com.obnofen.app.data.model.VodItem
import com.obnofen.app.data.model.toAppModel
import com.obnofen.app.data.model.toSharedModel
import com.obnofen.app.playback.ExternalPlayerLauncher
import com.obnofen.app.playback.VodDownloadPaths
import com.obnofen.app.playback.isDrmProtectedStreamUrl
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.epg.EpgDayMath.DAY_MS
import com.obnofen.shared.tmdb.TmdbCachePayload
import com.obnofen.shared.tmdb.TmdbEnrichment
import com.obnofen.shared.ui.MultiviewLayout
import com.obnofen.shared.ui.MultiviewPreset
import com.obnofen.shared.ui.MultiviewPresetChannelRef
import com.obnofen.shared.ui.ParentalContentLock
import com.obnofen.shared.ui.clearMultiviewPaneAtIndex
import com.obnofen.shared.ui.reorderByPermutation
import com.obnofen.shared.ui.resolveMultiviewPresetPanes
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The viewing screens' actions on the view model: TMDB details and download of a movie, the catch-up
// picker, multiview panes and presets, frame capture and the external player.

/** Loads the TMDB details of [item] (from the stored cache when it holds them) into the movie details. */
internal fun ObnofenViewModel.enrichVodTmdb(item: VodItem) =
    loadTmdb("movie", item.name, { it.showVodPreview?.id == item.id }) { key -> tmdbClient.enrichMovie(key, item.name) }

/** Loads the TMDB details of [series] (from the stored cache when it holds them) into the series screen. */
internal fun ObnofenViewModel.enrichSeriesTmdb(series: SeriesItem) =
    loadTmdb("tv", series.name, { it.selectedSeries?.id == series.id }) { key -> tmdbClient.enrichTv(key, series.name) }

/** Loads the TMDB details of [title], off the main thread, into the screen that [isShown] still shows. */
private fun ObnofenViewModel.loadTmdb(kind: String, title: String, isShown: (ObnofenUiState) -> Boolean, fetch: suspend (String) -> TmdbEnrichment?) {
    val apiKey = state.value.parity.tmdbApiKey
    if (apiKey.isBlank()) {
        show { it.copy(tmdbMessage = application.getString(R.string.tmdb_no_key)) }
        return
    }
    show { it.copy(isLoadingTmdb = true, tmdbMessage = null) }
    viewModelScope.launch {
        val cacheKey = "$kind:${title.trim().lowercase()}"
        val cache = store.loadTmdbCache()
        val result = cache.entries[cacheKey]?.let { Result.success(it) }
            ?: runCatching { withContext(Dispatchers.IO) { fetch(apiKey) } }
        result.getOrNull()?.let { store.saveTmdbCache(TmdbCachePayload(cache.entries + (cacheKey to it))) }
        show {
            if (!isShown(it)) it.copy(isLoadingTmdb = false)
            else it.copy(
                isLoadingTmdb = false,
                selectedVodTmdb = result.getOrNull(),
                tmdbMessage = when {
                    result.isFailure -> application.getString(R.string.tmdb_error)
                    result.getOrNull() == null -> application.getString(R.string.tmdb_not_found)
                    else -> null
                },
            )
        }
    }
}

/** The movies the Movies tab lists: [ParentalContentLock.isKidsContentBlocked] takes out adult ones and, in kids mode, those outside the allowed groups. */
internal fun ObnofenViewModel.visibleVodItems(): List<VodItem> = state.value.let { s ->
    s.vodItems.filterNot { item -> s.kidsBlocked(item.isAdult, s.vodCategories.firstOrNull { it.id == item.categoryId }?.name) }
}

/** The series the Series tab lists, taken out as [visibleVodItems] takes out movies. */
internal fun ObnofenViewModel.visibleSeriesItems(): List<SeriesItem> = state.value.let { s ->
    s.seriesItems.filterNot { item -> s.kidsBlocked(item.isAdult, s.seriesCategories.firstOrNull { it.id == item.categoryId }?.name) }
}

private fun ObnofenUiState.kidsBlocked(isAdult: Boolean, category: String?) =
    ParentalContentLock.isKidsContentBlocked(isAdult, category, kidsModeEnabled, kidsAllowedGroups.map { it.groupName }.toSet())

/** Closes the movie details and forgets their TMDB details. */
internal fun ObnofenViewModel.closeVodPreview() =
    show { it.copy(showVodPreview = null, selectedVodTmdb = null, tmdbMessage = null, isLoadingTmdb = false) }

/** Downloads [item] through the VOD download manager (a DRM-protected stream is refused). */
internal fun ObnofenViewModel.downloadVod(item: VodItem) {
    val name = VodDownloadPaths.buildFileName(item.name, item.streamUrl)
    if (item.streamUrl.isDrmProtectedStreamUrl()) {
        vodDownloadManager.fail(item.id, name, application.getString(R.string.vod_download_drm_blocked))
        return
    }
    val cmd = item.stalkerCmd
    val playlist = state.value.selectedPlaylist
    if (cmd == null || playlist == null) return vodDownloadManager.start(viewModelScope, item.id, item.name, item.streamUrl, state.value.parity.downloadFolderUri)
    // A Stalker movie downloads from the link the portal creates for its cmd.
    viewModelScope.launch {
        runCatching { playlistRepository.resolveStalkerVodDownload(playlist, cmd) }
            .onSuccess { vodDownloadManager.start(viewModelScope, item.id, item.name, it, state.value.parity.downloadFolderUri) }
            .onFailure { e -> show { it.copy(error = e.message) } }
    }
}

/** Opens the catch-up picker of [channel] on today. */
internal fun ObnofenViewModel.openCatchupPicker(channel: Channel) {
    val now = System.currentTimeMillis()
    val local = now + TimeZone.getDefault().getOffset(now)
    show { it.copy(showCatchupPicker = true, catchupPickerChannel = channel, catchupPickerDayStartMs = now - local % DAY_MS) }
}

internal fun ObnofenViewModel.closeCatchupPicker() = show { it.copy(showCatchupPicker = false, catchupPickerChannel = null) }

/** Loads the stored presets and the default preset id; the default preset fills an empty multiview. */
internal fun ObnofenViewModel.loadMultiviewPresets() {
    viewModelScope.launch {
        val presets = store.getMultiviewPresets()
        val defaultId = store.getDefaultMultiviewPresetId()
        show { it.copy(multiviewPresets = presets, defaultMultiviewPresetId = defaultId) }
        if (state.value.extraMultiViewChannels.isEmpty()) presets.firstOrNull { it.id == defaultId }?.let { applyMultiviewPreset(it) }
    }
}

/** Starts picking the channel of pane [index], from the selected playlist until another is picked. */
internal fun ObnofenViewModel.startMultiviewPick(index: Int) = show { it.copy(multiviewPickPaneIndex = index) }

/** Puts [channel] into the pane being picked and ends the pick. */
internal fun ObnofenViewModel.pickMultiviewChannel(channel: Channel) {
    val s = state.value
    val index = s.multiviewPickPaneIndex ?: return
    val playlistId = s.selectedPlaylist?.id.orEmpty()
    val channels = s.extraMultiViewChannels.toMutableList()
    val playlistIds = s.multiviewPanePlaylistIds.toMutableList()
    if (index < channels.size) {
        channels[index] = channel
        playlistIds[index] = playlistId
    } else {
        channels += channel
        playlistIds += playlistId
    }
    show { it.copy(extraMultiViewChannels = channels, multiviewPanePlaylistIds = playlistIds) }
    cancelMultiviewPick()
}

/** Saves the panes as a preset named [name] in the stored layout. */
internal fun ObnofenViewModel.saveMultiviewPreset(name: String) {
    val s = state.value
    val refs = s.extraMultiViewChannels.mapIndexed { i, channel ->
        MultiviewPresetChannelRef(s.multiviewPanePlaylistIds.getOrNull(i) ?: s.selectedPlaylist?.id.orEmpty(), channel.id)
    }
    val preset = MultiviewPreset(UUID.randomUUID().toString(), name.trim(), s.multiviewLayout.toStoredValue(), refs)
    viewModelScope.launch {
        store.setMultiviewPresets(store.getMultiviewPresets() + preset)
        val presets = store.getMultiviewPresets()
        show { it.copy(multiviewPresets = presets) }
    }
}

/** Fills the panes from [preset]'s channels. */
internal fun ObnofenViewModel.applyMultiviewPreset(preset: MultiviewPreset) {
    viewModelScope.launch {
        val s = state.value
        val panes = resolveMultiviewPresetPanes(
            preset.channelIds, s.selectedPlaylist?.id, s.channelGroups.flatMap { it.channels }.map { it.toSharedModel() },
        ) { id ->
            s.playlists.firstOrNull { it.id == id }
                ?.let { runCatching { playlistRepository.loadChannelGroups(it).groups.flatMap { g -> g.channels } }.getOrDefault(emptyList()) }
                .orEmpty().map { it.toSharedModel() }
        }
        show {
            it.copy(
                multiviewLayout = MultiviewLayout.fromStoredValue(preset.layout),
                extraMultiViewChannels = panes.map { p -> p.channel.toAppModel() },
                multiviewPanePlaylistIds = panes.map { p -> p.playlistId },
            )
        }
    }
}

/** Reorders the panes by the permutation [perm] gives for their count (promote, swap). */
internal fun ObnofenViewModel.permuteMultiviewPanes(perm: (Int) -> IntArray) = show {
    val order = perm(it.extraMultiViewChannels.size)
    it.copy(
        extraMultiViewChannels = reorderByPermutation(it.extraMultiViewChannels, order),
        multiviewPanePlaylistIds = reorderByPermutation(it.multiviewPanePlaylistIds, order),
    )
}

/** Removes pane [index] (not the main pane); the panes after it move up. */
internal fun ObnofenViewModel.clearMultiviewPane(index: Int) = show {
    clearMultiviewPaneAtIndex(it.extraMultiViewChannels.map { c -> c.toSharedModel() }, it.multiviewPanePlaylistIds, index)
        ?.let { (channels, playlistIds) -> it.copy(extraMultiViewChannels = channels.map { c -> c.toAppModel() }, multiviewPanePlaylistIds = playlistIds) } ?: it
}

/** Moves the heard audio to the next pane. */
internal fun ObnofenViewModel.cycleMultiviewAudio() = show {
    it.copy(multiviewAudioFocusPaneIndex = (it.multiviewAudioFocusPaneIndex.coerceAtLeast(0) + 1) % it.extraMultiViewChannels.size.coerceAtLeast(1))
}

/** Shows the panes in [layout], kept for the next multiview. */
internal fun ObnofenViewModel.setMultiviewLayout(layout: MultiviewLayout) {
    show { it.copy(multiviewLayout = layout) }
    viewModelScope.launch { store.setMultiviewLayout(layout) }
}

/** Stores the presets [edit] makes of the stored ones (rename, duplicate, delete). */
internal fun ObnofenViewModel.editMultiviewPresets(edit: (List<MultiviewPreset>) -> List<MultiviewPreset>) {
    viewModelScope.launch {
        store.setMultiviewPresets(edit(store.getMultiviewPresets()))
        val presets = store.getMultiviewPresets()
        show { it.copy(multiviewPresets = presets) }
    }
}

internal fun ObnofenViewModel.setDefaultMultiviewPreset(id: String?) {
    show { it.copy(defaultMultiviewPresetId = id) }
    viewModelScope.launch { store.setDefaultMultiviewPresetId(id) }
}

/** Captures the frame the player shows into the frame gallery. */
internal fun ObnofenViewModel.captureFrameOf(playerView: PlayerView) {
    viewModelScope.launch { captureFrame(playerView) }
}

/** Opens the playing channel in another app (the external player prompt's choice). */
internal fun ObnofenViewModel.openInExternalPlayer(context: Context) {
    val channel = state.value.selectedChannel ?: return dismissExternalPlayerPrompt()
    dismissExternalPlayerPrompt()
    viewModelScope.launch {
        val url = runCatching { resolvePlaybackUrl(channel) }.getOrDefault(channel.streamUrl)
        if (ExternalPlayerLauncher.launch(context, url, channel.name)) show { it.copy(selectedChannel = null) }
    }
}

