package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

/** Supported UI locales. */
@Serializable
enum class AppLocale { PL, EN, DE, FR }
