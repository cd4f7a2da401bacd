/*
 * Orders channels by a position taken from the stored preference's sortOrder, else the default
 * order, else Int.MAX_VALUE, so channels found in neither map sort last.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.local.ChannelPreferenceEntity
import com.obnofen.app.data.model.Channel
import kotlin.comparisons.compareValues

public class ObnofenViewModelApplyChannelPreferencesComparator<T>(
    private val prefMap: Map<Any, ChannelPreferenceEntity?>,
    private val defaultOrders: Map<Any, Int>,
) : Comparator<Channel> {
    override fun compare(a: Channel, b: Channel): Int {
        // Example: a has sortOrder 3, and b has no preference but default 1, so b sorts first.
        val orderA = prefMap[a.id]?.sortOrder ?: defaultOrders[a.id] ?: Int.MAX_VALUE
        val orderB = prefMap[b.id]?.sortOrder ?: defaultOrders[b.id] ?: Int.MAX_VALUE
        return compareValues(orderA, orderB)
    }
}
