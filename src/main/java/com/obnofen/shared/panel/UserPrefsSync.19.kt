package com.obnofen.shared.panel

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object UserPrefsSync {
    /**
     * Uzantı blob'u. Boş ya da NULL ise, veya çözülemezse, varsayılan değerler döner.
     */
    @kotlinx.serialization.Serializable
    class UserPrefsExtras(
        val window: Int = -1,
        val pip: Int = 0,
        val mute: Int = -1,
        val pwm_hide: Int = -1,
        val afr: Int = -1,
        val channel_pos: Int = -1,
        val cat_collapsed: String = "",
        val fav_channels: String = "",
        val ch_hidden: String = "",
        val pos_video: Int = -1,
        val pos_movies: Int = -1,
        val pos_series: Int = -1,
        val last_channel: String = "",
        val sub_mp_on: Int = -1,
        val sub_mp_lang: String = "",
        val sub_vod_on: Int = -1,
        val sub_vod_lang: String = "",
        val yt_quality: Int = -1,
        val yt_loop: Int = -1,
    ) {
        companion object {
            /**
             * Unknown keys are ignored, so a blob carrying fields this class lacks still decodes,
             * and lenient mode also accepts unquoted strings.
             */
            private val json = Json { ignoreUnknownKeys = true; isLenient = true }

            fun decode(raw: String?): UserPrefsExtras {
                if (raw.isNullOrBlank()) return UserPrefsExtras()
                // Any failure discards the whole blob, so one malformed field resets every setting
                // to its default rather than just that one.
                return runCatching {
                    json.decodeFromString<UserPrefsExtras>(raw)
                }.getOrDefault(UserPrefsExtras())
            }

            /**
             * Fields still at their default are omitted from the output, and decode restores them.
             */
            fun encode(extras: UserPrefsExtras): String =
                json.encodeToString(extras)
        }
    }

    /** İzleme ilerlemesi DTO'su. */
    @Serializable
    data class WatchProgressDto(
        val playlistId: String,
        val contentId: String,
        val contentType: String,
        val title: String = "",
        val positionMs: Long = 0,
        val durationMs: Long = 0,
        val updatedAtMs: Long = 0,
    )

}
