/*
 * Checks how user preferences reshape provider channel groups through group sort orders, hidden
 * channels, custom M3U channels and name clean-up, and that find-and-replace writes overrides only
 * for the channels it changes.
 */
package com.obnofen.shared.playlist

import com.obnofen.shared.model.Channel
import com.obnofen.shared.model.ChannelGroup
import com.obnofen.shared.model.Playlist
import com.obnofen.shared.model.PlaylistType
import com.obnofen.shared.panel.UserPrefsSync
import org.junit.Assert.assertEquals
import org.junit.Test

class ChannelGroupOrganizerTest {
    private val playlist = Playlist("p", "P", PlaylistType.M3U_URL)
    private val groups = listOf(
        ChannelGroup("News", listOf(Channel("n1", "BBC (HD)", "News", "u1"), Channel("n2", "CNN", "News", "u2"))),
        ChannelGroup("Kids", listOf(Channel("k1", "Toons", "Kids", "u3"), Channel("k2", "Late", "Kids", "u4", isAdult = true))),
    )
    /**
     * Hides CNN, gives Kids a sort order, adds a custom channel under a padded News group name and
     * turns kids mode on.
     */
    private val extras = UserPrefsSync.UserPrefsExtras(
        channelPrefs = listOf(UserPrefsSync.ChannelPrefDto("p", "n2", hidden = true)),
        groupPrefs = listOf(UserPrefsSync.GroupPrefDto("p", "Kids", sortOrder = 5)),
        customM3uChannels = listOf(UserPrefsSync.CustomM3uChannelDto("p", "x1", "Extra", " News |", "u5")),
        kidsProfile = UserPrefsSync.KidsProfileDto(true, listOf(UserPrefsSync.KidsAllowedGroupDto("p", "Kids"))),
    )

    private fun names(result: List<ChannelGroup>) = result.map { g -> g.name to g.channels.map { it.name } }

    @Test
    fun userPrefsOrderHideAndExtendTheProviderGroups() {
        val result = ChannelGroupOrganizer.apply(groups, playlist, extras)
        // Kids comes first, CNN is gone, the custom channel joins News after BBC, and BBC's name
        // loses its (HD) suffix.
        assertEquals(listOf("Kids" to listOf("Toons", "Late"), "News" to listOf("BBC", "Extra")), names(result))
        // The stripped suffix is kept as the quality label.
        assertEquals("HD", result[1].channels[0].qualityLabel)
        // Shown again, the hidden channel takes its stored sort order (0), ahead of the defaults.
        assertEquals(listOf("CNN", "BBC", "Extra"), ChannelGroupOrganizer.apply(groups, playlist, extras, showHidden = true)[1].channels.map { it.name })
    }

    @Test
    fun findAndReplaceOverridesOnlyTheChannelsItChangesAndTakesTheReplacementLiterally() {
        val raw = groups.flatMap { it.channels }
        val overrides = ChannelOverrideTools.persistFindReplace("p", raw, emptyList(), "cnn", "CNN $1", FindReplaceTarget.NAME)
        // Matching ignores case, since cnn hits CNN; $1 stays literal, and no other channel gets
        // an override.
        assertEquals(listOf("n2" to "CNN $1"), overrides.map { it.channelId to it.name })
    }
}
