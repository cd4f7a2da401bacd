package com.obnofen.app.ui

/** Top-level content section of the app. */
enum class ContentTab { LIVE, RADIO, VOD, SERIES, RECORDINGS }
