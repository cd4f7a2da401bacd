/*
 * Renders a horizontally scrolling row of buttons, one per content tab in the order given. Each
 * button sets the view model's active tab when clicked. The class is a composable taking a
 * LazyItemScope, so it fits as a lazy-list item body.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnofen.app.R
import com.obnofen.app.ui.ContentTab
import com.obnofen.app.ui.ObnofenViewModel

internal class TvChannelTabRow(
    private val contentTabs: List<ContentTab>,
    private val viewModel: ObnofenViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Item keys come from the tab's name, so contentTabs must not repeat a tab, because
        // LazyRow rejects duplicate keys.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // One keyed item per tab, so focus survives list changes
            contentTabs.forEach { tab ->
                item(key = "tab-$tab") {
                    // The when is used as an expression, so it must cover every ContentTab value;
                    // a new value needs its own string branch here.
                    TvActionButton(
                        text = when (tab) {
                            ContentTab.LIVE -> stringResource(R.string.tab_live)
                            ContentTab.RADIO -> stringResource(R.string.tab_radio)
                            ContentTab.VOD -> stringResource(R.string.tab_vod)
                            ContentTab.SERIES -> stringResource(R.string.tab_series)
                            ContentTab.RECORDINGS -> stringResource(R.string.tab_recordings)
                        },
                        onClick = { viewModel.setContentTab(tab) },
                    )
                }
            }
        }
    }
}
