/*
 * Kinds of playlist source, serialized by constant name.
 */
package com.obnofen.shared.model

import kotlinx.serialization.Serializable

@Serializable
enum class PlaylistType { M3U_URL, XTREAM, STALKER }
