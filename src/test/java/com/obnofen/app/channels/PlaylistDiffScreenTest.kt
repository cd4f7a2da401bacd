/*
 * Compares two playlists where A holds one channel that B lacks. Only the copy toward B must be
 * offered, and after copying, that difference must be gone.
 */
package com.obnofen.app.channels

import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.vm
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistDiffScreenTest : ChannelScreens() {
    @Test
    fun theComparedPlaylistsOfferOnlyTheCopyThatHasChannelsToCopy() {
        launch()
        addPlaylist("A", "News One" to "News", "Sport One" to "Sport")
        val a = vm.state.value.selectedPlaylist!!.id
        addPlaylist("B", "News One" to "News")
        val b = vm.state.value.selectedPlaylist!!.id
        click("Settings")
        open("Compare playlists", "Playlist diff")
        // The pair is chosen through the view model rather than through pickers on the screen.
        vm.selectPlaylistDiffA(a)
        vm.selectPlaylistDiffB(b)
        // Only A has Sport One, so B can take it and A has nothing to take.
        await("Add to B")
        assertNull(find("Add to A"))
        click("Add to B")
        // The wait ends once the diff's removed list is empty, meaning Sport One now exists in B.
        // The copy button then has to disappear.
        awaitThat("Sport One copied to B") { vm.state.value.playlistDiff?.removed?.isEmpty() == true }
        await("Add to B", gone = true)
    }
}
