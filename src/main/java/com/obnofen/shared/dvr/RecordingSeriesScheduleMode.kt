package com.obnofen.shared.dvr

/**
 * Sets how far series linking reaches from the current airing.
 */
enum class RecordingSeriesScheduleMode {
    /** Powiązanie bieżącego powtórzenia + analogiczne w tym samym tygodniu. */
    WEEK,

    /** Bieżące powtórzenie + analogiczne w całym widocznym EPG. */
    ALL_VISIBLE,
}
