/*
 * Serializable enum listing three background palette choices by name.
 */
package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

/** Background palette. */
@Serializable
enum class BackgroundTheme {
    DARK,
    DARKER,
    NAVY,
}
