package com.obnofen.shared.catchup

/**
 * Helper para lanzar [CatchupException.Unavailable].
 */
internal fun catchupUnavailable(): Nothing = throw CatchupException.Unavailable
