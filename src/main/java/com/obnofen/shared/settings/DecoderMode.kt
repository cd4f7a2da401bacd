package com.obnofen.shared.settings

import kotlinx.serialization.Serializable

/**
 * Decoder selection strategy: automatic (AUTO), hardware codecs only (HARDWARE) or software codecs
 * only (SOFTWARE).
 */
@Serializable
enum class DecoderMode { AUTO, HARDWARE, SOFTWARE }
