package com.obnofen.app.data.settings

/** One enum for app and shared code: the app's settings read the shared one under this name. */
typealias XtreamOutputFormat = com.obnofen.shared.settings.XtreamOutputFormat
