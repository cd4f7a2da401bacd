package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

/** What an EPG reminder does when it fires. Stored by constant name. */
@Serializable
enum class ReminderDefaultAction { WATCH, RECORD }
