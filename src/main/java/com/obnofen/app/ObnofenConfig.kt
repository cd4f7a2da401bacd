package com.obnofen.app

/**
 * App branding values and the panel connection settings.
 */
object ObnofenConfig {
    const val DEFAULT_PANEL_URL = "https://panel.example"
    const val USER_AGENT = "OBNOFEN/1.0"
    const val APP_NAME = "OBNOFEN"

    const val BACKGROUND_COLOUR_INDEX = 15
    const val HIGHLIGHT_COLOUR_INDEX = 4

    /**
     * This is mutable at runtime and holds DEFAULT_PANEL_URL until something assigns it.
     */
    var panelUrl: String = DEFAULT_PANEL_URL

    var panelToken: String = ""
}
