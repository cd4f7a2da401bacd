package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

/** Desktop update channel. Stored by constant name. */
@Serializable
enum class UpdateChannel { STABLE }
