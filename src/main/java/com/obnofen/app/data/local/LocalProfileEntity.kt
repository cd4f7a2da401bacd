/*
 * Room row for a local profile with an optional PIN hash and score fields, plus helpers that turn
 * eight fixed hues into avatar colors at saturation 0.55 and value 0.75.
 */
package com.obnofen.app.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import android.graphics.Color

@Entity(tableName = "profiles")
data class LocalProfileEntity(
    @PrimaryKey val id: String,
    val name: String,
    @ColumnInfo(name = "is_active") val isActive: Boolean,
    val avatarColor: Int,
    val createdAtMs: Long,
    val pinHash: String? = null,
    @ColumnInfo(name = "best_score") val bestScore: Int = 0,
    @ColumnInfo(name = "scroll_score") val scrollScore: Int = 0,
) {
    companion object {
        /**
         * FavoriteEntity falls back to this id when no profile is given.
         */
        const val DEFAULT_ID = "default"
        const val DEFAULT_NAME = "Domyślny"

        private val PRESET_AVATAR_HUES = floatArrayOf(
            0f, 30f, 60f, 120f, 180f, 210f, 270f, 300f
        )

        fun presetAvatarColors(): List<Int> = PRESET_AVATAR_HUES.map { hue ->
            Color.HSVToColor(floatArrayOf(hue, 0.55f, 0.75f))
        }

        /**
         * The same seed always yields the same preset color; for example hashCode -10 gives -10 %
         * 8 = -2, abs 2, hue 60.
         */
        fun avatarColorForSeed(seed: String): Int {
            // Take abs after the remainder so Int.MIN_VALUE hash codes stay in range
            val hue = PRESET_AVATAR_HUES[kotlin.math.abs(seed.hashCode() % PRESET_AVATAR_HUES.size)]
            return Color.HSVToColor(floatArrayOf(hue, 0.55f, 0.75f))
        }
    }
}
