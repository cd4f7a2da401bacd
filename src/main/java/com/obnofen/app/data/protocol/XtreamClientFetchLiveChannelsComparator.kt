/*
 * Sorts channel groups in ascending order of name, using Kotlin's compareValues natural ordering.
 */
package com.obnofen.app.data.protocol

import com.obnofen.app.data.model.ChannelGroup

class XtreamClientFetchLiveChannelsComparator : Comparator<ChannelGroup> {
        override fun compare(a: ChannelGroup, b: ChannelGroup): Int = kotlin.comparisons.compareValues(a.name, b.name)
    
}
