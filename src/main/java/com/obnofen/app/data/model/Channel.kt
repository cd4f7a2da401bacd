package com.obnofen.app.data.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input and take these values; with default Json
 * settings, values equal to their defaults are left out when encoding.
 */
@Serializable
data class Channel(
    val id: String,
    val name: String,
    val group: String,
    val streamUrl: String,
    val logoUrl: String? = null,
    val epgId: String? = null,

    // Xtream Codes provider specifics
    val xtreamStreamId: String? = null,

    // Stalker portal specifics
    val stalkerCmd: String? = null,
    val stalkerMac: String? = null,

    val isAdult: Boolean = false,

    // Catchup (archive) settings
    val catchupSource: String? = null,
    val catchupDays: Int? = null,
    val catchupMode: String? = null,

    // PLTV support fields
    val pltvEnable: Boolean = false,     // PLTV enabled flag
    val pltvDuration: Int? = null,
    val pltvOffset: Int? = null,

    // DRM fields
    val drmLicenseUrl: String? = null,   // DRM license URL
    val drmScheme: String? = null        // DRM scheme
)
