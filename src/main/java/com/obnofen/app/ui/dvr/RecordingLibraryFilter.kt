package com.obnofen.app.ui.dvr

/** Media-library source filter. */
enum class RecordingLibraryFilter { ALL, MANUAL, SCHEDULED, SERIES_LINK }
