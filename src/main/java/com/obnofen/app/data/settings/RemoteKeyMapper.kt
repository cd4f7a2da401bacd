package com.obnofen.app.data.settings

/** The key mapper lives in shared settings; the app reaches it under this name too. */
typealias RemoteKeyMapper = com.obnofen.shared.settings.RemoteKeyMapper
