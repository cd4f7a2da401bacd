package com.obnofen.app.ui.dvr

/** Sort orders for the recording library. */
enum class RecordingLibrarySort { NEWEST, OLDEST, CHANNEL, DURATION, SIZE }
