/*
 * Describes one selectable track and builds its stored preference key.
 */
package com.obnofen.app.playback

data class PlayerTrackOption(
    val groupIndex: Int,
    val trackIndex: Int,
    val label: String,
    val language: String?,
    val isSelected: Boolean
) {
    /**
     * Language "en" gives "lang:en". A null language in group 1, track 0 gives "idx:1:0".
     */
    fun preferenceKey(): String =
        if (!language.isNullOrBlank()) "$PREF_LANG_PREFIX$language" else "$PREF_IDX_PREFIX$groupIndex:$trackIndex"

    companion object {
        const val PREF_OFF = "off"
        const val PREF_IDX_PREFIX = "idx:"
        const val PREF_LANG_PREFIX = "lang:"
    }
}
