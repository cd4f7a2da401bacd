package com.obnofen.shared.model

import kotlinx.serialization.Serializable

/**
 * Represents a single live TV channel across any source type (M3U, Xtream Codes, Stalker Portal).
 *
 * @property id Unique identifier of the channel.
 * @property name Display name of the channel (e.g., "HBO HD").
 * @property group Category/Group name (e.g., "Sports", "Kids").
 * @property streamUrl Playback URL.
 * @property logoUrl Optional image URL for the channel icon.
 * @property epgId Tvg-id for matching EPG schedules.
 * @property xtreamStreamId Original Xtream "stream_id" string.
 * @property stalkerCmd Playback command used in the Stalker API.
 * @property stalkerMac MAC address used for this Stalker record.
 * @property isAdult Flag indicating adult content.
 * @property catchupSource Pattern for catch-up playback.
 * @property catchupDays Maximum days of catch-up available.
 * @property catchupMode Catch-up mode indicator.
 * @property pltvEnable Whether timeshift is allowed.
 * @property pltvDuration Maximum timeshift duration.
 * @property pltvOffset Default starting offset when joining.
 * @property drmLicenseUrl DRM license server URL.
 * @property drmScheme DRM scheme name.
 * @property qualityLabel Quality tag such as "HD", "FHD", "4K".
 */
@Serializable
data class Channel(
    val id: String,
    val name: String,
    val group: String,
    val streamUrl: String,
    val logoUrl: String? = null,
    val epgId: String? = null,
    val xtreamStreamId: String? = null,
    val stalkerCmd: String? = null,
    val stalkerMac: String? = null,
    val isAdult: Boolean = false,
    val catchupSource: String? = null,
    val catchupDays: Int? = null,
    val catchupMode: String? = null,
    val pltvEnable: Boolean = false,
    val pltvDuration: Int? = null,
    val pltvOffset: Int? = null,
    val drmLicenseUrl: String? = null,
    val drmScheme: String? = null,
    val qualityLabel: String? = null
)
