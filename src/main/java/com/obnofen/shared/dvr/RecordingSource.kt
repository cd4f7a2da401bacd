package com.obnofen.shared.dvr

/**
 * Origin of a recording: started by hand, scheduled, or series-linked.
 */
enum class RecordingSource {
    MANUAL,
    SCHEDULED,
    /** Powtórzenie z planu powiązane z zapisem. */
    SERIES_LINK,
}
