package com.obnofen.app.ui

import com.obnofen.app.data.local.ScheduledRecordingEntity

/** Pending overlap warning between a recording and already scheduled ones. */
data class PendingRecordingConflict(
    val recording: ScheduledRecordingEntity,
    val conflicts: List<ScheduledRecordingEntity>
)
