/*
 * Orders recordings alphabetically by channel name, ignoring case. It lowercases with Locale.ROOT
 * so the order does not depend on the device language.
 */
package com.obnofen.app.ui

import com.obnofen.app.data.local.RecordingEntity

import java.util.Locale

class RecordingChannelNameComparator : Comparator<RecordingEntity> {
    override fun compare(a: RecordingEntity, b: RecordingEntity): Int {
        return compareValues(a.channelName.lowercase(Locale.ROOT), b.channelName.lowercase(Locale.ROOT))
    }
}
