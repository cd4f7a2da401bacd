package com.obnofen.app.update

/** The app reads the shared update descriptor under its own package name. */
typealias AppUpdateInfo = com.obnofen.shared.update.AppUpdateInfo
