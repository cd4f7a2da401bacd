/*
 * Holds immutable settings values for channel-name editing, EPG import and playback features, with
 * defaults that apply when nothing is stored. The fromStored function turns the stored
 * decoding-mode text into an enum, and it accepts the "adaptive" default of
 * SoftwareDecodingSettings.mode.
 */
package com.obnofen.app.data.settings

/** Settings parity — names/EPG/behavior toggles. */
data class AppParitySettings(
    val removePrefixEnabled: Boolean = false,
    val removePrefixes: List<String> = emptyList(),
    val removeSuffixEnabled: Boolean = false,
    val removeSuffixes: List<String> = emptyList(),
    val twoLineChannelEnabled: Boolean = false,
    val epgSyncEnabled: Boolean = true,
    val epgSkipGaps: Boolean = false,
    val epgDurationScale: Float = 1f,
    val epgSaveDescriptions: Boolean = true,
    val epgEpisodeNumbers: Boolean = true,
    val epgPastDays: Int = 2,
    val epgForwardHours: Int = 24,
    val epgTimezoneOffsetMin: Int = 0,
)

enum class GestureVolumeMode { OSD_HUD, INFO_PANEL }

/** 软件解码设置 */
data class SoftwareDecodingSettings(
    /** adaptive / on / off */
    val mode: String = "adaptive",
    /** 低配机画质 preset */
    val lowPowerPreset: String = "0",
)

enum class SoftwareDecodingMode {
    AUTO,
    ON,
    OFF,
    ;

    companion object {
        /**
         * Matching ignores case. "adaptive", "auto", null and any unrecognised text all give AUTO,
         * so "ON" gives ON while "hw" gives AUTO.
         */
        fun fromStored(raw: String?): SoftwareDecodingMode =
            when (raw?.lowercase()) {
                "on" -> ON
                "off" -> OFF
                "auto", "adaptive", null -> AUTO
                else -> AUTO
            }
    }
}

data class VideoRecordingSettings(
    val enabled: Boolean = false,
    /** 存储目录 URI */
    val directoryUri: String? = null,
    /** 文件名模板，{date} {time} {channel} */
    val fileNameTemplate: String = "{date} {time} {channel}",
)
