package com.obnofen.shared.dvr

/** Minimalny slot czasowy do wykrywania kolizji nagrań. */
data class RecordingTimeSlot(
    val id: String,
    val startMs: Long,
    val endMs: Long,
    val paddingBeforeMin: Int,
    val paddingAfterMin: Int,
)
