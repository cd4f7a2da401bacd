package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

/**
 * How the "Open in external player" option is offered: `OFF`, `ASK` or `ALWAYS`.
 */
@Serializable
enum class ExternalPlayerMode { OFF, ASK, ALWAYS }
