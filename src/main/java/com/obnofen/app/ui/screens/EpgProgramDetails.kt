/*
 * Keeps a user's note on a guide programme and marks programmes as favourites, from the preview
 * dialog, and lists the favourites in settings. The dialog builds the note id from the channel id
 * and programme start, and the favourite id from those plus the selected playlist's id. It finds
 * the stored ones by matching those ids in the UI state's epgNotes and epgFavoritePrograms. Each
 * write or delete runs in the view model's scope against the store and then calls
 * pushPrefsDebounced. Saving a note and adding a favourite return without effect when no playlist
 * is selected.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import com.obnofen.app.R
import com.obnofen.app.data.local.EpgFavoriteProgramEntity
import com.obnofen.app.data.local.EpgFavoriteProgramId
import com.obnofen.app.data.local.EpgProgramNoteEntity
import com.obnofen.app.data.local.EpgProgramNoteId
import com.obnofen.app.ui.EpgPreviewState
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

/** Stores [text] as the note of the previewed programme. */
internal fun ObnofenViewModel.saveEpgProgramNote(preview: EpgPreviewState, text: String) {
    // With no playlist selected the note is not stored and the user is not told.
    val playlistId = state.value.selectedPlaylist?.id ?: return
    viewModelScope.launch {
        // The id uses the same formula the dialog looks the note up by, so a saved note is found
        // again for this channel and start. The playlist id is stored with the note but is not
        // part of its id.
        store.upsertEpgProgramNote(
            EpgProgramNoteEntity(
                EpgProgramNoteId.generate(preview.channel.id, preview.program.startMs), preview.channel.id, playlistId,
                preview.program.startMs, preview.program.title, text, System.currentTimeMillis(),
            ),
        )
        // Runs in the same coroutine only after the store call returns.
        pushPrefsDebounced()
    }
}

/**
 * Deletes by id alone, with no playlist check; the dialog passes the id it generated from channel
 * and start.
 */
internal fun ObnofenViewModel.deleteEpgProgramNote(id: String) {
    viewModelScope.launch { store.deleteEpgProgramNote(id); pushPrefsDebounced() }
}

/** Marks the previewed programme as a favourite programme. */
internal fun ObnofenViewModel.addEpgFavoriteProgram(preview: EpgPreviewState) {
    // Like a note, a favourite needs a selected playlist, and here the playlist id also goes into
    // the id.
    val playlistId = state.value.selectedPlaylist?.id ?: return
    viewModelScope.launch {
        // The channel name, title, start and stop are stored with the favourite, so the settings
        // rows can show them from the entity alone.
        store.upsertEpgFavoriteProgram(
            EpgFavoriteProgramEntity(
                EpgFavoriteProgramId.generate(playlistId, preview.channel.id, preview.program.startMs), playlistId, preview.channel.id,
                preview.channel.name, preview.program.title, preview.program.startMs, preview.program.stopMs, System.currentTimeMillis(),
            ),
        )
        pushPrefsDebounced()
    }
}

/**
 * Removes by id alone, so it works even with no playlist selected.
 */
internal fun ObnofenViewModel.removeEpgFavoriteProgram(id: String) {
    viewModelScope.launch { store.deleteEpgFavoriteProgram(id); pushPrefsDebounced() }
}

/** Settings rows of the favourite programmes: each with its channel and start, and a remove action. */
internal fun LazyListScope.epgFavoriteProgramItems(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    item { ScreenHeader(stringResource(R.string.settings_favorite_programs_section)) }
    // An empty list still gets the header, followed by this single placeholder row.
    if (state.epgFavoritePrograms.isEmpty()) item { ListItem(headlineContent = { Text(stringResource(R.string.settings_favorite_programs_empty)) }) }
    // Rows are keyed by favourite id, so Compose keeps each row's state with its own favourite
    // when others are removed.
    state.epgFavoritePrograms.forEach { favorite ->
        item(key = "favorite-program-${favorite.id}") {
            // The start is formatted with short date and time styles in the device's default
            // locale and time zone.
            ListItem(
                headlineContent = { Text(favorite.programTitle) },
                supportingContent = {
                    Text(stringResource(R.string.settings_favorite_program_time, favorite.channelName,
                        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(favorite.programStartMs))))
                },
                trailingContent = {
                    TextButton({ viewModel.removeEpgFavoriteProgram(favorite.id) }) { Text(stringResource(R.string.epg_favorite_program_remove)) }
                },
            )
        }
    }
}

/** The guide's preview of one programme: its channel, watch and remind, whether it is a favourite programme, and the user's note on it. */
@Composable
internal fun EpgProgramDetailsDialog(preview: EpgPreviewState, state: ObnofenUiState, viewModel: ObnofenViewModel) {
    // This is the same id saveEpgProgramNote stores under, so a note saved here is found on the
    // next composition.
    val noteId = EpgProgramNoteId.generate(preview.channel.id, preview.program.startMs)
    val note = state.epgNotes.firstOrNull { it.id == noteId }
    // Keyed on noteId and note, so the field resets to the stored text when a save or delete
    // changes the note, or when the preview moves to another programme. Unsaved typing is lost
    // then.
    var text by remember(noteId, note) { mutableStateOf(note?.noteText.orEmpty()) }
    // Closing only clears selectedEpgPreview; typed note text is not saved.
    val close = { viewModel.show { it.copy(selectedEpgPreview = null) } }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(preview.program.title) },
        text = {
            Column {
                Text(preview.channel.name)
                EpgPreviewPanel(preview, viewModel)
                // This is null when no playlist is selected. Then no favourite matches, and the
                // add button shows, but its call returns without storing anything.
                val favoriteId = state.selectedPlaylist?.id?.let { EpgFavoriteProgramId.generate(it, preview.channel.id, preview.program.startMs) }
                if (state.epgFavoritePrograms.any { it.id == favoriteId }) {
                    TextButton({ favoriteId?.let(viewModel::removeEpgFavoriteProgram) }) { Text(stringResource(R.string.epg_favorite_program_remove)) }
                } else {
                    TextButton({ viewModel.addEpgFavoriteProgram(preview) }) { Text(stringResource(R.string.epg_favorite_program)) }
                }
                OutlinedTextField(
                    text, { text = it },
                    label = { Text(stringResource(R.string.epg_program_note_title)) },
                    placeholder = { Text(stringResource(R.string.epg_program_note_hint)) },
                )
                // Delete shows only once a note is stored. Save stores whatever text is in the
                // field, even empty, and does not close the dialog.
                if (note != null) TextButton({ viewModel.deleteEpgProgramNote(noteId) }) { Text(stringResource(R.string.epg_program_note_delete)) }
            }
        },
        confirmButton = { TextButton({ viewModel.saveEpgProgramNote(preview, text) }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(close) { Text(stringResource(R.string.epg_close)) } },
    )
}
