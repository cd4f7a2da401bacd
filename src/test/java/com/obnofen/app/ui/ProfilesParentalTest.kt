/*
 * Drives the app from its launch through ScreenDriver, clicking and typing by on-screen label, to
 * check profile PINs, the parental PIN on locked channels, on settings and on movies, kids mode,
 * restoring a profile backup and removing a watch-history entry. Each test sets up its state
 * through the screens or straight into app.localStore, then waits with await or awaitThat. These
 * run the main looper and the background loads until a label shows or goes, or a condition holds,
 * and fail with the screen's text otherwise. Checks read both the screen and the store.
 */
package com.obnofen.app.ui

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import com.obnofen.app.data.local.WatchHistoryContentType
import com.obnofen.app.data.local.WatchHistoryEntity
import com.obnofen.app.ui.ScreenDriver.addM3u
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.press
import com.obnofen.app.ui.ScreenDriver.scrollTo
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.app.ui.ScreenDriver.work
import com.obnofen.app.work.ProfileAutoBackupWorker
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.XtreamServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Profiles, PINs, parental locks and kids mode, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilesParentalTest : AppFlowTest() {
    @Test
    fun aSecondProfileWithAPinIsCreatedAndEnteredAfterAWrongPin() {
        launch()
        // open clicks "Settings" up to three times until "Language" shows, because a click that
        // lands during start-up loads can be lost; "Language" shows that the settings screen is
        // open.
        open("Settings", "Language")
        click("Add profile")
        type("Profile name", "Anna")
        type("PIN", "1234")
        click("Save")
        open("Choose profile", "Choose a profile")
        await("Anna")
        click("Anna")
        await("Enter the PIN of this profile")
        // A wrong PIN comes first so that the test sees the error and a prompt that stays open
        // before the right PIN is typed.
        type("PIN", "0000")
        click("Unlock")
        await("Wrong profile PIN")
        type("PIN", "1234")
        click("Unlock")
        // The prompt going away only shows that the dialog closed, so the next lines check in the
        // store that Anna really became active.
        await("Enter the PIN of this profile", gone = true)
        val anna = runBlocking { app.localStore.listProfiles() }.first { it.name == "Anna" }
        // The active profile is read again each round, because storing it runs off the test
        // thread.
        awaitThat("Anna active") { runBlocking { app.localStore.getActiveProfileId() } == anna.id }
    }

    @Test
    fun twoLockedChannelsAskForTheParentalPinAndTheRightOneTunes() {
        // The map is mutable because the playlist's stream URLs need server.baseUrl, which is
        // known only after start; "Channel One" becomes the id channel.one and the URL
        // baseUrl/channel.one.m3u8.
        val files = mutableMapOf<String, String>()
        FileServer(files).start().use { server ->
            files["/list.m3u"] = m3u("Channel One" to "News", "Channel Two" to "Movies", "Channel Three" to "Sport", base = server.baseUrl)
            launch()
            addM3u("Home", server.baseUrl + "/list.m3u")
            // The last channel showing means the whole list has loaded.
            await("Channel Three")
            open("Settings", "Language")
            click("Set parental PIN")
            type("New PIN", "4321")
            click("Save")
            press(KeyEvent.KEYCODE_BACK)
            await("Language", gone = true)

            // Channel One and Two are in groups News and Movies, while Channel Three's Sport stays
            // unlocked.
            click("Lock channels")
            click("Channel One")
            click("Channel Two")
            click("Lock selected")
            // Locking groups asks for the PIN too (pinForGroupOptions is on by default).
            await("Enter the parental PIN")
            type("PIN", "4321")
            click("Unlock")
            await("Lock selected", gone = true)
            await("Lock channels")
            // Locking the two channels locks their whole groups, so the test checks group names,
            // not channel names.
            awaitThat("both groups locked") { vm.state.value.lockedGroups.map { it.groupName }.toSet() == setOf("News", "Movies") }

            // Channel Two's prompt is cancelled to check that Cancel closes it, while Channel
            // One's prompt is left open for the PIN typed below.
            for (name in listOf("Channel Two", "Channel One")) {
                click(name)
                await("Enter the parental PIN")
                if (name == "Channel Two") {
                    click("Cancel")
                    await("Enter the parental PIN", gone = true)
                }
            }
            type("PIN", "1111")
            click("Unlock")
            await("Wrong PIN")
            type("PIN", "4321")
            click("Unlock")
            await("Enter the parental PIN", gone = true)
            // The list leaving the screen is taken as Channel One having tuned.
            await("Channel Three", gone = true)
        }
    }

    @Test
    fun pinForSettingsAsksBeforeSettingsOpen() {
        launch()
        open("Settings", "Language")
        click("Set parental PIN")
        type("New PIN", "4321")
        click("Save")
        // The setting is switched on while settings are open, so the prompt only applies the next
        // time they open.
        click("PIN for settings")
        press(KeyEvent.KEYCODE_BACK)
        await("Language", gone = true)
        // A plain click, not open, because open would keep clicking until "Language" shows, and
        // the prompt stops that.
        click("Settings")
        await("Enter the parental PIN")
        type("PIN", "1111")
        click("Unlock")
        await("Wrong PIN")
        // While the PIN is wrong, no settings content may reach the screen.
        assertTrue(find("Language") == null)
        type("PIN", "4321")
        click("Unlock")
        await("Language")
    }

    @Test
    fun kidsModeSwitchedOnInSettingsLeavesOnlyTheAllowedGroups() {
        val files = mutableMapOf<String, String>()
        FileServer(files).start().use { server ->
            files["/list.m3u"] = m3u("Cartoon" to "Children", "Late Film" to "Movies", base = server.baseUrl)
            launch()
            addM3u("Home", server.baseUrl + "/list.m3u")
            await("Late Film")
            // Tuning Late Film puts it in the recent-channels rail.
            click("Late Film")
            await("Cartoon", gone = true)
            vm.navigateBack()
            // The rail entry is checked before kids mode so that its absence later proves kids
            // mode hides the rail too, not only the list.
            awaitThat("the channel in the recent-channels rail") { text().contains("· Late Film") }
            open("Settings", "Language")
            // "Children" marks the group allowed in kids mode before the mode is switched on.
            click("Children")
            click("Kids mode")
            press(KeyEvent.KEYCODE_BACK)
            await("Late Film", gone = true)
            await("Cartoon")
            // The whole screen text is checked, covering the rail as well as the channel list.
            assertFalse(text(), text().contains("Late Film"))
        }
    }

    @Test
    fun aMovieOfALockedGroupAsksForTheParentalPin() {
        // The live channel and the movie share the category "Films", so locking the channel's
        // group also covers the movie.
        val live = listOf(XtreamServer.Stream(11, "Film Channel", "Films"))
        XtreamServer("anna", "s3cret", live, vod = listOf(XtreamServer.Stream(21, "Night Movie", "Films"))).start().use { server ->
            launch()
            open("Add playlist", "M3U URL")
            click("Xtream Codes")
            type("Server", server.baseUrl)
            type("Username", "anna")
            type("Password", "s3cret")
            click("Save")
            await("Film Channel")
            open("Settings", "Language")
            click("Set parental PIN")
            type("New PIN", "4321")
            click("Save")
            click("Lock adult content")
            press(KeyEvent.KEYCODE_BACK)
            await("Language", gone = true)
            click("Lock channels")
            click("Film Channel")
            // Locking asks for the parental PIN, as in the channel test, so it is typed straight
            // away.
            click("Lock selected")
            type("PIN", "4321")
            click("Unlock")
            open("Movies", "Night Movie")
            click("Night Movie")
            click("Play")
            // The movie asks for the PIN because its group Films is locked.
            await("Enter the parental PIN")
        }
    }

    @Test
    fun aPinSetOnAnExistingProfileIsAskedUntilItIsRemoved() {
        launch()
        open("Settings", "Language")
        click("Add profile")
        type("Profile name", "Anna")
        click("Save")
        // Two profiles, the existing one and Anna, must be stored before Anna's row is clicked.
        awaitThat("Anna stored") { runBlocking { app.localStore.listProfiles() }.size == 2 }
        // Clicking Anna in settings opens her editor, which offers a new PIN.
        click("Anna")
        type("New PIN", "1234")
        click("Save")
        open("Choose profile", "Choose a profile")
        click("Anna")
        await("Enter the PIN of this profile")
        // find picks the last matching node and the newest window comes last, so the first Cancel
        // closes the PIN prompt and the second closes the chooser.
        click("Cancel")
        click("Cancel")
        await("Choose a profile", gone = true)
        press(KeyEvent.KEYCODE_BACK)
        await("Language", gone = true)
        open("Settings", "Language")
        click("Anna")
        click("Remove PIN")
        open("Choose profile", "Choose a profile")
        click("Anna")
        val anna = runBlocking { app.localStore.listProfiles() }.first { it.name == "Anna" }
        awaitThat("Anna active") { runBlocking { app.localStore.getActiveProfileId() } == anna.id }
        // Anna became active with no prompt, because her PIN was removed.
        assertTrue(find("Enter the PIN of this profile") == null)
    }

    @Test
    fun aProfileAutoBackupRestoresADeletedFavourite() {
        // The channel URLs fall under m3u's default base and are never fetched here, so a fixed
        // map is enough.
        FileServer(mapOf("/list.m3u" to m3u("Channel One" to "News"))).start().use { server ->
            launch()
            addM3u("Home", server.baseUrl + "/list.m3u")
            await("Channel One")
            // Gives the stored count only when it equals the view model's count, otherwise null.
            // For example, store 1 and state 0 give null, so awaitThat keeps waiting until both
            // agree.
            val favourites = { runBlocking { app.localStore.getFavorites() }.size.takeIf { it == vm.state.value.favorites.size } }
            val channel = vm.state.value.channelGroups.first().channels.first()
            vm.toggleFavorite(channel)
            awaitThat("favourite stored") { favourites() == 1 }
            // The backup runs once with the favourite in place, and the favourite is deleted only
            // after that.
            work(::ProfileAutoBackupWorker)
            vm.toggleFavorite(channel)
            awaitThat("favourite deleted") { favourites() == 0 }
            open("Settings", "Language")
            click("Restore")
            // The second click reaches the newest window's Restore, as find takes the last match.
            click("Restore")
            awaitThat("favourite restored") { favourites() == 1 }
        }
    }

    @Test
    fun theWatchHistoryListsWatchedItemsWithTheirKindAndRemovesOne() {
        launch()
        val titles = { runBlocking { app.localStore.getWatchHistory() }.map { it.title } }
        runBlocking {
            val profileId = app.localStore.getActiveProfileId()
            // The two entries differ in kind and time: Night Movie is the later one.
            app.localStore.recordWatchHistory(WatchHistoryEntity("p|1", profileId, "p", contentId = "1", contentType = WatchHistoryContentType.VOD, title = "Night Movie", watchedAtMs = 2_000))
            app.localStore.recordWatchHistory(WatchHistoryEntity("p|2", profileId, "p", contentId = "2", contentType = WatchHistoryContentType.CATCHUP, title = "Old News", watchedAtMs = 1_000))
        }
        awaitThat("both entries loaded") { vm.state.value.watchHistory.size == 2 }
        open("Settings", "Language")
        // Old News's row and its own "Remove", the first after it.
        val row = find("Old News") ?: scrollTo("Old News") ?: error("no Old News row:\n${text()}")
        // The merged row's label joins the title with its kind.
        assertEquals("Old News Catch-up", row.label())
        // Walks the nodes from the row and takes the first "Remove" after it, which is this row's
        // own button; click would take the last "Remove" on screen instead.
        nodes().dropWhile { it.id != row.id }.first { it.label() == "Remove" }.config[SemanticsActions.OnClick].action!!.invoke()
        awaitThat("Old News removed") { titles() == listOf("Night Movie") }
        await("Old News", gone = true)
        // The row left is labelled with its kind and followed by its own Remove.
        assertTrue(text(), text().contains("Night Movie Movie\nRemove"))
    }
}
