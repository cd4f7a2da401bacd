/*
 * Turns Media3 track groups into flat lists of audio and subtitle choices, and writes a chosen
 * entry back as a track selection override. trackOptionsForType builds PlayerTrackOption entries
 * whose groupIndex and trackIndex point into player.currentTracks.groups. The select methods look
 * those indices up again in the player's current tracks, so an option is only meaningful while
 * those tracks stay the same. The apply*Preference methods parse a stored preference string, match
 * it against freshly built options and pass the match to the select methods; when nothing matches,
 * the selection is left unchanged.
 */
package com.obnofen.app.playback

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import java.util.Locale

object TrackSelectionHelper {

    fun audioTracks(tracks: Tracks): List<PlayerTrackOption> =
        trackOptionsForType(tracks, C.TRACK_TYPE_AUDIO)

    fun subtitleTracks(tracks: Tracks): List<PlayerTrackOption> =
        trackOptionsForType(tracks, C.TRACK_TYPE_TEXT)

    /**
     * True only when the text type as a whole is disabled; a text override in place does not
     * affect the result.
     */
    fun areSubtitlesDisabled(parameters: TrackSelectionParameters): Boolean =
        parameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)

    fun selectAudioTrack(player: Player, option: PlayerTrackOption) {
        // A groupIndex past the end of the current groups makes the call a silent no-op.
        val group = player.currentTracks.groups.getOrNull(option.groupIndex) ?: return
        // The override names the group by its mediaTrackGroup and pins exactly one track within
        // it.
        val override = TrackSelectionOverride(group.mediaTrackGroup, listOf(option.trackIndex))
        // buildUpon keeps every other parameter; clearing audio overrides first leaves the new one
        // as the only audio override.
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
            .addOverride(override)
            .build()
    }

    fun selectSubtitleTrack(player: Player, option: PlayerTrackOption) {
        val group = player.currentTracks.groups.getOrNull(option.groupIndex) ?: return
        val override = TrackSelectionOverride(group.mediaTrackGroup, listOf(option.trackIndex))
        // Text is re-enabled before the override is added, because a type left disabled by
        // disableSubtitles would otherwise keep the chosen subtitle from playing.
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .addOverride(override)
            .build()
    }

    fun disableSubtitles(player: Player) {
        // Text overrides are cleared as well, so no pinned subtitle track is left behind while the
        // type is disabled.
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .build()
    }

    // Preferences are "off", "lang:<code>" or "idx:<groupIndex>:<trackIndex>".
    fun applySubtitlePreference(player: Player, preference: String?) {
        // A null or blank preference leaves the current selection untouched.
        if (preference.isNullOrBlank()) return
        when {
            // "off" is handled before any tracks are listed, so it also applies when the stream
            // has no text tracks.
            preference == "off" -> disableSubtitles(player)
            else -> {
                val options = subtitleTracks(player.currentTracks)
                // With no selectable subtitles the preference is skipped rather than treated as an
                // error.
                if (options.isEmpty()) return
                // A prefix other than lang: or idx: gives null, and a null target ends the call
                // without changing the selection.
                val target = when {
                    preference.startsWith("lang:") -> {
                        val lang = preference.removePrefix("lang:")
                        // Language matching is exact apart from case: "lang:en" matches "EN" but
                        // not "en-US", and options with a null language never match. The first
                        // match in group order wins.
                        options.firstOrNull { it.language.equals(lang, ignoreCase = true) }
                    }
                    preference.startsWith("idx:") -> {
                        // For example, "idx:2:0" splits into ["2","0"], giving group 2 and track
                        // 0. "idx:2" yields a null trackIndex and so no match. Unsupported tracks
                        // are not in options, so an index that points at one is not applied.
                        val parts = preference.removePrefix("idx:").split(":")
                        val groupIndex = parts.getOrNull(0)?.toIntOrNull()
                        val trackIndex = parts.getOrNull(1)?.toIntOrNull()
                        if (groupIndex == null || trackIndex == null) null
                        else options.firstOrNull { it.groupIndex == groupIndex && it.trackIndex == trackIndex }
                    }
                    else -> null
                } ?: return
                selectSubtitleTrack(player, target)
            }
        }
    }

    /**
     * Parses the same lang: and idx: forms as applySubtitlePreference, but there is no "off" case;
     * "off" matches neither prefix and is ignored.
     */
    fun applyAudioPreference(player: Player, preference: String?) {
        if (preference.isNullOrBlank()) return
        val options = audioTracks(player.currentTracks)
        if (options.isEmpty()) return
        val target = when {
            preference.startsWith("lang:") -> {
                val lang = preference.removePrefix("lang:")
                options.firstOrNull { it.language.equals(lang, ignoreCase = true) }
            }
            preference.startsWith("idx:") -> {
                val parts = preference.removePrefix("idx:").split(":")
                val groupIndex = parts.getOrNull(0)?.toIntOrNull()
                val trackIndex = parts.getOrNull(1)?.toIntOrNull()
                if (groupIndex == null || trackIndex == null) null
                else options.firstOrNull { it.groupIndex == groupIndex && it.trackIndex == trackIndex }
            }
            else -> null
        } ?: return
        selectAudioTrack(player, target)
    }

    /**
     * Groups are walked in order, so groupIndex is the position in tracks.groups that the select
     * methods look up. Unsupported formats are skipped, but trackIndex keeps the format's position
     * within its group, so indices can have gaps.
     */
    private fun trackOptionsForType(tracks: Tracks, trackType: Int): List<PlayerTrackOption> {
        val options = mutableListOf<PlayerTrackOption>()
        tracks.groups.forEachIndexed { groupIndex, group ->
            if (group.type != trackType) return@forEachIndexed
            for (formatIndex in 0 until group.length) {
                if (!group.isTrackSupported(formatIndex)) continue
                val format = group.getTrackFormat(formatIndex)
                options += PlayerTrackOption(
                    groupIndex = groupIndex,
                    trackIndex = formatIndex,
                    label = formatLabel(format),
                    language = format.language?.takeIf { it.isNotBlank() },
                    isSelected = group.isTrackSelected(formatIndex),
                )
            }
        }
        return options
    }

    /**
     * Falls back in order: the format's own label, then a display name for its language, then its
     * id, then the literal "Track".
     */
    private fun formatLabel(format: Format): String {
        format.label?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        format.language?.trim()?.takeIf { it.isNotEmpty() }?.let { code ->
            val display = Locale.forLanguageTag(code.replace('_', '-')).displayLanguage
            return display.replaceFirstChar { it.titlecase(Locale.getDefault()) }
                .ifBlank { code }
        }
        format.id?.takeIf { it.isNotBlank() }?.let { return it }
        return "Track"
    }
}
