package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.ui.ObnofenUiState
import com.obnofen.app.ui.ObnofenViewModel

/** The programmes of the genre the guide's filter has chosen; all of them when none is chosen. */
internal fun List<EpgProgram>.ofGenre(genre: String?): List<EpgProgram> = if (genre == null) this else filter { it.category == genre }

/** The guide's genre filter: all genres, or one of the genres its programmes have. */
@Composable
internal fun EpgGenreFilterRow(state: ObnofenUiState, viewModel: ObnofenViewModel) {
    val genres = viewModel.availableEpgGenres()
    if (genres.isEmpty()) return
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        item { Text(stringResource(R.string.epg_genre_filter)) }
        item {
            FilterChip(state.selectedEpgGenreFilter == null, { viewModel.show { it.copy(selectedEpgGenreFilter = null) } },
                label = { Text(stringResource(R.string.epg_genre_all)) })
        }
        items(genres) { genre ->
            FilterChip(state.selectedEpgGenreFilter == genre, { viewModel.show { it.copy(selectedEpgGenreFilter = genre) } }, label = { Text(genre) })
        }
    }
}
