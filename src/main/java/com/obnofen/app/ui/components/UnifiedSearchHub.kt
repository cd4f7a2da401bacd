/*
 * Renders a search panel: typed text lands in query, a 300 ms debounce copies it into
 * debouncedQuery, and that value plus the selected scope keys a remembered call to
 * viewModel.unifiedSearchResults. Scope is controlled by the caller: chips report clicks through
 * onScopeChange and change only when a new selectedScope comes back. While the debounced query is
 * blank, stored history rows are offered, and tapping one refills the query. Results are grouped
 * under scope headers in a capped lazy list. The one content lambda is hosted in a dimmed
 * full-screen box on TV and in a modal bottom sheet elsewhere.
 */
package com.obnofen.app.ui.components

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import com.obnofen.app.R
import com.obnofen.app.ui.ObnofenViewModel
import com.obnofen.shared.search.UnifiedSearchResult
import com.obnofen.shared.search.UnifiedSearchScope
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Unified search hub with debounced queries, scope filters and optional search history.
 * Shown as a centered overlay on TV and as a modal bottom sheet elsewhere.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun UnifiedSearchHub(
    visible: Boolean,
    onDismiss: () -> Unit,
    viewModel: ObnofenViewModel,
    selectedScope: UnifiedSearchScope,
    onScopeChange: (UnifiedSearchScope) -> Unit,
    showHistory: Boolean = true,
    onResultSelected: (UnifiedSearchResult) -> Unit,
    initialQuery: String = "",
) {
    // Returning before any remember drops all state while hidden, so every reopen starts with
    // [initialQuery] (a spoken query; empty otherwise) and reloads history.
    if (!visible) return
    // In Kotlin the infix `and` binds tighter than `==`, so only the UI-mode type bits are
    // compared with the television type.
    val isTv = LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK ==
        Configuration.UI_MODE_TYPE_TELEVISION

    // initialQuery is read only when this state is first created, so a later change to it while
    // the panel stays open does not replace what the user typed.
    var query by remember(visible) { mutableStateOf(initialQuery) }
    // Starts empty even when initialQuery is set, so the first frames show history or nothing, and
    // the search on initialQuery runs after the 300 ms debounce.
    var debouncedQuery by remember { mutableStateOf("") }
    // Each change of query cancels the previous effect before its delay ends, so only a value left
    // unchanged for 300 ms is copied; typing "n", "ne", "new" 100 ms apart gives one update to
    // "new" 300 ms after the last key.
    LaunchedEffect(query) {
        delay(300)
        debouncedQuery = query
    }
    var history by remember { mutableStateOf<List<String>>(emptyList()) }
    // Both keys are read here, and visible is always true at this point, so history loads once on
    // entry and again whenever showHistory flips to true.
    LaunchedEffect(visible, showHistory) {
        if (visible && showHistory) history = viewModel.unifiedSearchHistory()
    }
    // Runs synchronously during composition whenever the debounced text, scope or view model
    // changes; for a blank query the value is still computed but none of the branches below
    // displays it.
    val results = remember(debouncedQuery, selectedScope, viewModel) {
        viewModel.unifiedSearchResults(debouncedQuery, selectedScope)
    }
    // Remembered once per opening with the locale current at that time, and passed to every result
    // row so they share one formatter.
    val timeFmt = remember { SimpleDateFormat("EEE HH:mm", Locale.getDefault()) }
    val searchLabel = stringResource(R.string.search_unified)
    val searchHint = stringResource(R.string.search_unified_hint)
    val noResults = stringResource(R.string.no_search_results)
    val historyLabel = stringResource(R.string.search_history)
    // Every UnifiedSearchScope entry needs a label here, because the chips below look labels up
    // with `!!`; the group headers fall back to scope.name instead.
    val scopeLabels = mapOf(
        UnifiedSearchScope.ALL to stringResource(R.string.search_scope_all),
        UnifiedSearchScope.LIVE to stringResource(R.string.search_scope_live),
        UnifiedSearchScope.EPG to stringResource(R.string.search_scope_epg),
        UnifiedSearchScope.VOD to stringResource(R.string.search_scope_vod),
        UnifiedSearchScope.SERIES to stringResource(R.string.search_scope_series),
        UnifiedSearchScope.RECORDINGS to stringResource(R.string.search_scope_recordings),
    )
    // Shared by both hosts below; it captures the state above, so edits made inside either host
    // recompose the same content.
    val content: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = if (isTv) 28.dp else 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = searchLabel,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text(searchLabel) },
                placeholder = { Text(searchHint) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        // Clearing sets only query, so the old results stay visible until the 300
                        // ms debounce empties debouncedQuery and the history branch takes over.
                        IconButton(onClick = { query = "" }) {
                            Icon(Icons.Filled.Close, contentDescription = null)
                        }
                    }
                },
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // One chip per enum entry, in declaration order; clicking only notifies the
                // caller, so the highlighted chip moves only after the parent passes the new
                // selectedScope back.
                UnifiedSearchScope.entries.forEach { scope ->
                    FilterChip(
                        selected = selectedScope == scope,
                        onClick = { onScopeChange(scope) },
                        label = { Text(scopeLabels[scope]!!) },
                    )
                }
            }
            when {
                // Branch order matters: history appears only for a blank debounced query with
                // history enabled and non-empty, the next branch shows nothing for any other blank
                // query, and "no results" is reached only with real text.
                debouncedQuery.isBlank() && showHistory && history.isNotEmpty() -> {
                    Text(
                        text = historyLabel,
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Clicking sets query rather than debouncedQuery, so the search for a history
                    // item starts after the usual 300 ms delay.
                    history.forEach { item ->
                        UnifiedSearchHistoryRow(item, isTv, onClick = { query = item })
                    }
                }
                debouncedQuery.isBlank() -> Unit
                results.isEmpty() -> Text(
                    text = noResults,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> {
                    // The height is capped at 520 dp on TV and 400 dp elsewhere, and the list
                    // scrolls within that bound.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = if (isTv) 520.dp else 400.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        contentPadding = PaddingValues(bottom = 8.dp),
                    ) {
                        // groupBy keeps the order in which scopes first appear, and the order
                        // within each group; [LIVE a, VOD b, LIVE c] becomes LIVE:[a, c] then
                        // VOD:[b]. With a specific scope, every result is listed under that
                        // scope's header whatever its own scope field says.
                        val grouped = if (selectedScope == UnifiedSearchScope.ALL) {
                            results.groupBy { it.scope }
                        } else {
                            mapOf(selectedScope to results)
                        }
                        grouped.forEach { (scope, scopeResults) ->
                            item(key = "header-$scope") {
                                Text(
                                    text = scopeLabels[scope] ?: scope.name,
                                    style = MaterialTheme.typography.labelMedium,
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                                )
                            }
                            // LazyColumn keys must be unique, so no two results in one list may
                            // match in kind, contentId, channelId and title; header keys carry a
                            // "header-" prefix that keeps them distinct from these.
                            items(
                                count = scopeResults.size,
                                key = { index ->
                                    val r = scopeResults[index]
                                    "${r.kind}-${r.contentId}-${r.channelId}-${r.title}"
                                },
                            ) { index ->
                                val result = scopeResults[index]
                                UnifiedSearchResultRow(result, timeFmt, isTv) {
                                    onResultSelected(result)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    if (isTv) {
        // The dimmed backdrop fills the screen, and a click on it dismisses the hub.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.75f))
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            // The panel takes 62% of the width, and its own no-op onClick handles presses on it so
            // they are not passed to the dismissing backdrop.
            Surface(
                onClick = {},
                modifier = Modifier
                    .fillMaxWidth(0.62f)
                    .clickable(enabled = false, onClick = {}),
                shape = ClickableSurfaceDefaults.shape(),
            ) {
                content()
            }
        }
    } else {
        // skipPartiallyExpanded makes the sheet open fully expanded instead of stopping at half
        // height.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
            content()
        }
    }
}

/**
 * On TV the row is a TV Surface so it can take D-pad focus and clicks; elsewhere a clickable
 * full-width Text is enough.
 */
@Composable
private fun UnifiedSearchHistoryRow(
    text: String,
    isTv: Boolean,
    onClick: () -> Unit,
) {
    if (isTv) {
        Surface(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(text, modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
        }
    } else {
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(vertical = 8.dp),
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * Builds the subtitle line and hosts it in a focusable TV Surface or a clickable Column;
 * timeFormat is the caller's shared formatter.
 */
@Composable
internal fun UnifiedSearchResultRow(
    result: UnifiedSearchResult,
    timeFormat: SimpleDateFormat,
    isTv: Boolean,
    onClick: () -> Unit,
) {
    // Copied into locals so the null checks below can smart-cast; Kotlin does not smart-cast
    // properties declared in another module.
    val programStartMs = result.programStartMs
    val programStopMs = result.programStopMs
    // The time is appended only when both start and stop are present, and only the start is shown;
    // a subtitle "News" with a start on a Monday at 20:15 gives "News · Mon 20:15". Otherwise a
    // non-blank subtitle is used alone, and the fallback is an empty string.
    val subtitle = when {
        programStartMs != null && programStopMs != null -> {
            val start = timeFormat.format(Date(programStartMs))
            "${result.subtitle} · $start"
        }
        result.subtitle.isNotBlank() -> result.subtitle
        else -> ""
    }
    if (isTv) {
        Surface(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = ClickableSurfaceDefaults.shape(),
        ) {
            UnifiedSearchResultContent(
                title = result.title,
                subtitle = subtitle,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            )
        }
    } else {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(vertical = 10.dp),
        ) {
            UnifiedSearchResultContent(result.title, subtitle)
        }
    }
}

/**
 * A blank title is shown as "-", a blank subtitle is left out entirely, and each text is limited
 * to two lines with an ellipsis.
 */
@Composable
private fun UnifiedSearchResultContent(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = title.ifBlank { "-" },
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        if (subtitle.isNotBlank()) {
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
