package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

/** Accent colour of selected items. Stored by constant name. */
@Serializable
enum class SelectionAccent { BLUE, AMBER, GREEN, PURPLE, RED }
