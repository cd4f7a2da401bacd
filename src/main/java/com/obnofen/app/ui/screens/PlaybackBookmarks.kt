/*
 * Stores, plays and lists position bookmarks for movies and catch-up programmes, kept per selected
 * playlist and active profile. Adding a bookmark writes a new entity with a random id. Playing one
 * looks up its channel and programme, or its movie, in the current state, and sets bookmarkStartMs
 * before handing off to the ordinary play calls. The settings list hides timeshift buffer entries.
 */
package com.obnofen.app.ui.screens

import android.text.format.DateUtils
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import com.obnofen.app.R
import com.obnofen.app.data.local.BookmarkContentType
import com.obnofen.app.data.local.PlaybackBookmarkEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import java.util.UUID
import kotlinx.coroutines.launch

/** Bookmarks the movie playing on [channel], or the catch-up programme [catchupProgram], at [positionMs]. */
internal fun ObnofenViewModel.addPlaybackBookmark(channel: Channel, catchupProgram: EpgProgram?, positionMs: Long, durationMs: Long) {
    // With no playlist selected, nothing is stored and the call returns quietly.
    val playlistId = state.value.selectedPlaylist?.id ?: return
    viewModelScope.launch {
        // The id is random on every call, so a new bookmark never matches an existing one's id.
        // The channel id and programme start are set only for catch-up; for a movie both are null,
        // and the title falls back to the channel name.
        store.upsertPlaybackBookmark(
            PlaybackBookmarkEntity(
                id = UUID.randomUUID().toString(), profileId = store.getActiveProfileId(),
                contentType = if (catchupProgram != null) BookmarkContentType.CATCHUP else BookmarkContentType.VOD,
                playlistId = playlistId, contentId = channel.id, title = catchupProgram?.title ?: channel.name,
                positionMs = positionMs, durationMs = durationMs, channelId = catchupProgram?.let { channel.id },
                programStartMs = catchupProgram?.startMs, createdAtMs = System.currentTimeMillis(),
            ),
        )
    }
}

/** Plays [bookmark]'s movie or catch-up programme from its position. */
internal fun ObnofenViewModel.playPlaybackBookmark(bookmark: PlaybackBookmarkEntity) {
    // All lookups read this one snapshot of the state.
    val s = state.value
    if (bookmark.contentType == BookmarkContentType.CATCHUP) {
        // The channel is searched across every group; if it is not found, nothing plays and
        // settings stay open.
        val channel = s.channelGroups.flatMap { it.channels }.firstOrNull { it.id == bookmark.channelId } ?: return
        // The programme must have exactly the bookmarked start time among the channel's
        // programmes.
        val program = programsForChannel(channel).firstOrNull { it.startMs == bookmark.programStartMs } ?: return
        // Set only after both lookups succeed, so a bookmark that fails to resolve leaves the
        // previous start position untouched.
        bookmarkStartMs = bookmark.positionMs
        playCatchup(channel, program)
    } else {
        val item = s.vodItems.firstOrNull { it.id == bookmark.contentId } ?: return
        bookmarkStartMs = bookmark.positionMs
        playVod(item)
    }
    // Settings close only when playback was started.
    closeSettings()
}

internal fun ObnofenViewModel.removePlaybackBookmark(id: String) {
    // Removed by id; the list refreshes through state.playbackBookmarks.
    viewModelScope.launch { store.deletePlaybackBookmark(id) }
}

/** Settings rows of the movie and catch-up bookmarks: a tap plays one from its position; each has a remove action. */
internal fun LazyListScope.playbackBookmarkItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // Timeshift buffer positions share the storage but are not shown as bookmarks here.
    val bookmarks = state.playbackBookmarks.filter { it.contentType != BookmarkContentType.TIMESHIFT_BUFFER }
    item { ScreenHeader(stringResource(R.string.settings_bookmarks_section)) }
    if (bookmarks.isEmpty()) item { ListItem(headlineContent = { Text(stringResource(R.string.settings_bookmarks_empty)) }) }
    bookmarks.forEach { bookmark ->
        item(key = "bookmark-${bookmark.id}") {
            // Any type other than catch-up is labelled as a movie.
            val type = stringResource(if (bookmark.contentType == BookmarkContentType.CATCHUP) R.string.bookmark_type_catchup else R.string.bookmark_type_vod)
            ListItem(
                headlineContent = { Text(bookmark.title) },
                supportingContent = { Text("$type · " + stringResource(R.string.bookmark_position, DateUtils.formatElapsedTime(bookmark.positionMs / 1000))) },
                trailingContent = { TextButton({ viewModel.removePlaybackBookmark(bookmark.id) }) { Text(stringResource(R.string.bookmark_remove)) } },
                modifier = Modifier.clickable { viewModel.playPlaybackBookmark(bookmark) },
            )
        }
    }
}
