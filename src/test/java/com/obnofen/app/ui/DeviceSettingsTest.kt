/*
 * Runs the app under Robolectric with a PlaybackService built in setup, whose binder is handed to
 * the shadow application for bindService, and checks per-device settings end to end. Tests tap
 * settings rows through set(), which waits for the row's label to show the new value. They then go
 * back to the lists or the player to see the effect, and relaunch through the local launch() to
 * check that the values come back from the same store. Other tests cover the onboarding shown
 * once, the tracks remembered per channel, the programme bar zapping over favourites, hidden
 * provider categories and cancelled WorkManager jobs.
 */
package com.obnofen.app.ui

import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.session.MediaLibraryService
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.playback.PlaybackService
import com.obnofen.app.ui.ScreenDriver.addM3u
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.m3u
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.startApp
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.vm
import com.obnofen.app.ui.screens.zapChannel
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.XtreamServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode

/**
 * The app's own per-device settings (LocalStore) from MainActivity: each control in the settings screen stores its
 * value, the player and the lists act on it at once, and a restart loads it again; background switches cancel their
 * work; the first start shows the onboarding once.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceSettingsTest {
    /**
     * Null until the first launch(); kept so that launch() and close() can tear the current
     * activity down.
     */
    private var activity: ActivityController<MainActivity>? = null
    private var service: ServiceController<PlaybackService>? = null

    @Before
    fun startWorkManagerAndBindTheMediaSession() {
        startApp(bindable = true)
        service = Robolectric.buildService(PlaybackService::class.java).create()
        // Registers the service's binder for MediaLibraryService.SERVICE_INTERFACE, so a
        // bindService to PlaybackService from the app receives it without Robolectric running a
        // real binding.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlaybackService::class.java),
            service!!.get().onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)),
        )
    }

    @After
    fun close() {
        // Skipped when no activity was launched; the service built in setup is destroyed either
        // way.
        activity?.pause()?.stop()?.destroy()
        service?.destroy()
        // Lets work still queued on the main looper run before the next test starts.
        settle()
    }

    /** Starts the app from the launcher (a restart when it ran before: a new activity and view model, the same store). */
    private fun launch() {
        // Destroying the old activity first keeps one activity running, and since the store lives
        // on, the new one acts as a restart.
        activity?.pause()?.stop()?.destroy()
        activity = ScreenDriver.launch(bindable = true)
    }

    /** Clicks a settings row and waits for its new value. */
    private fun set(row: String, value: String) {
        click(row)
        // For example, set("Playback speed", "1.5×") clicks the row and waits for the text
        // "Playback speed 1.5×", which proves the click moved the row to that value.
        await("$row $value")
    }

    @Test
    fun aFirstStartShowsTheOnboardingOnceAndItsWayInOpensTheAddDialog() {
        launch()
        await("Welcome")
        click("Add playlist")
        await("M3U URL")
        await("Welcome", gone = true)
        // Polled, because leaving the onboarding stores the flag after the click rather than at
        // once.
        awaitThat("the onboarding stored as done") { runBlocking { app.localStore.isOnboardingCompleted() } }
        launch()
        // There is no text to wait for here, so 20 rounds of a 25 ms sleep and settle(2), about
        // half a second, give the onboarding a chance to appear before asserting it did not.
        repeat(20) { Thread.sleep(25); settle(2) }
        assertNull(find("Welcome"))
    }

    @Test
    fun playerAndListSettingsActAtOnceAndAreStillSetAfterARestart() {
        FileServer(mapOf("/list.m3u" to m3u("Channel One" to "News", "Channel Two" to "Movies"))).start().use { server ->
            launch()
            await("Welcome")
            addM3u("Home", server.baseUrl + "/list.m3u")
            await("Channel Two")
            click("Channel One")
            await("Channel Two", gone = true)
            // Player stats are off by default, so the buffer readout is absent before the setting
            // changes.
            assertNull(find("Buffer:"))
            vm.navigateBack()
            await("Recent channels")
            click("Settings")
            set("Player stats", "On")
            set("Playback speed", "1.5×")
            set("Recent channels row", "Off")
            set("Channel group shown", "Movies")
            set("Resume the last channel at start", "Off")
            vm.navigateBack()
            await("Channel Two")
            // These checks run before any restart, which proves the settings apply at once.
            assertNull("the rail is hidden at once", find("Recent channels"))
            assertNull("the list shows the Movies group only", find("Channel One"))
            click("Channel Two")
            await("Buffer:")
            // The player picks up the stored speed on the next tune.
            assertEquals(1.5f, vm.state.value.playbackSpeed)

            launch()
            // Waits until vm.state reports onboardingLoaded before checking that the list reflects
            // the stored settings.
            awaitThat("the settings load") { vm.state.value.onboardingLoaded }
            await("Channel Two")
            assertNull(find("Recent channels"))
            assertNull(find("Channel One"))
            assertEquals(1.5f, vm.state.value.playbackSpeed)
            click("Channel Two")
            await("Buffer:")
        }
    }

    @Test
    fun aRememberedAudioTrackAndSubtitleAreChosenAgainOnTheNextTuneOfThatChannel() {
        // Both channels in one group: zapping stays within the playing channel's group.
        FileServer(mapOf("/list.m3u" to m3u("Channel One" to "News", "Channel Two" to "News"))).start().use { server ->
            launch()
            await("Welcome")
            addM3u("Home", server.baseUrl + "/list.m3u")
            await("Channel Two")
            click("Channel One")
            awaitThat("Channel One plays") { vm.state.value.selectedChannel?.name == "Channel One" }
            // What the player hands on when the user picks an audio or subtitle track.
            vm.setAudioPreference("deu")
            vm.setSubtitlePreference("eng")
            settle()
            // Both channels are in News, so +1 from Channel One tunes Channel Two, and -1 below
            // tunes Channel One again.
            vm.zapChannel(1)
            awaitThat("Channel Two plays") { vm.state.value.selectedChannel?.name == "Channel Two" }
            // Nothing is remembered for Channel Two, so the preferences are null rather than
            // carried over from Channel One.
            assertNull(vm.state.value.audioPreference)
            assertNull(vm.state.value.subtitlePreference)
            vm.zapChannel(-1)
            awaitThat("Channel One plays again") { vm.state.value.selectedChannel?.name == "Channel One" }
            // Returning to Channel One restores the tracks remembered for that channel.
            assertEquals("deu", vm.state.value.audioPreference)
            assertEquals("eng", vm.state.value.subtitlePreference)

            // The last channel resumes at start (on unless switched off), with what was remembered for it.
            launch()
            awaitThat("Channel One plays after the restart") { vm.state.value.selectedChannel?.name == "Channel One" }
            assertEquals("deu", vm.state.value.audioPreference)
            assertEquals("eng", vm.state.value.subtitlePreference)
        }
    }

    /**
     * Finds the programme bar by a content description starting with "Programme info for"; returns
     * null while the bar is not shown.
     */
    private fun miniBar() = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.any { d -> d.startsWith("Programme info for") } == true }

    @Test
    fun theProgrammeBarZapsThroughTheFavouritesPastLockedChannelsAndHidesWhenOff() {
        // For example, ("Two", "Kids") becomes an EXTINF entry named "Channel Two" with
        // group-title "Kids", followed by its stream URL.
        val list = listOf("One" to "News", "Two" to "Kids", "Three" to "Movies")
            .joinToString("", "#EXTM3U\n") { (name, group) -> "#EXTINF:-1 group-title=\"$group\",Channel $name\nhttp://127.0.0.1:1/$name.m3u8\n" }
        FileServer(mapOf("/list.m3u" to list)).start().use { server ->
            launch()
            await("Welcome")
            addM3u("Home", server.baseUrl + "/list.m3u")
            await("Channel Two")
            // As after an earlier run: all three are favourites, the Kids group is locked.
            val playlistId = vm.state.value.selectedPlaylist!!.id
            runBlocking {
                // Every channel in the visible groups becomes a favourite, written straight to the
                // store before the setting is changed.
                vm.visibleChannelGroups().flatMap { it.channels }.forEach { app.localStore.upsertFavorite(playlistId, it.id, it.name) }
                app.localStore.lockGroup(playlistId, "Kids")
            }
            click("Settings")
            set("Programme bar zaps through", "Favourites")
            vm.navigateBack()
            click("Channel One")
            awaitThat("the programme bar shows") { miniBar() != null }
            // The bar's "Next channel" (a swipe) skips the locked Channel Two, which skip-locked (on by default) leaves out.
            miniBar()!!.config[SemanticsActions.CustomActions].first { it.label == "Next channel" }.action()
            // Tuning Channel Three rather than Channel Two shows the locked channel was skipped.
            awaitThat("Channel Three plays") { vm.state.value.selectedChannel?.name == "Channel Three" }
            vm.navigateBack()
            click("Settings")
            set("Programme bar in the player", "Off")
            vm.navigateBack()
            click("Channel One")
            // "Tracks" confirms the player is showing before the bar is checked to be absent.
            await("Tracks")
            assertNull(miniBar())
        }
    }

    @Test
    fun aProviderCategoryHiddenInSettingsLeavesTheChannelList() {
        XtreamServer(
            "anna", "s3cret",
            live = listOf(XtreamServer.Stream(11, "Evening Bulletin", "News"), XtreamServer.Stream(12, "Derby Live", "Sport")),
        ).start().use { server ->
            launch()
            // Dismisses the onboarding so the add dialog is reached from the main screen.
            click("Not now")
            click("Add playlist")
            click("Xtream Codes")
            type("Name", "Provider")
            type("Server", server.baseUrl)
            type("Username", "anna")
            type("Password", "s3cret")
            click("Save")
            await("Derby Live")
            click("Settings")
            click("Provider categories")
            set("Sport", "Hidden")
            vm.navigateBack()
            await("Evening Bulletin")
            // The hidden category leaves the list at once, and after the restart below it stays
            // hidden.
            await("Derby Live", gone = true)
            launch()
            await("Evening Bulletin")
            assertNull(find("Derby Live"))
        }
    }

    @Test
    fun backgroundJobsSwitchedOffHaveNoScheduledWork() {
        val work = WorkManager.getInstance(app)
        // lastOrNull takes the latest work under the unique name, and the result is null when that
        // name was never enqueued.
        fun state(name: String) = work.getWorkInfosForUniqueWork(name).get().lastOrNull()?.state
        launch()
        // Profile backup and series refresh are scheduled at start without any setting being
        // touched.
        awaitThat("start-up schedules the profile backup") { state("profile_auto_backup") == WorkInfo.State.ENQUEUED }
        awaitThat("start-up schedules the series refresh") { state("series_background_refresh") == WorkInfo.State.ENQUEUED }
        click("Not now")
        click("Settings")
        set("Recordings cleanup", "On")
        // Cleanup is scheduled only after it is switched on here, so it too has work for the
        // switch below to cancel.
        awaitThat("cleanup scheduled") { state("dvr_auto_cleanup") == WorkInfo.State.ENQUEUED }
        set("Recordings cleanup", "Off")
        set("Back up profiles automatically", "Off")
        set("Refresh series in the background", "Off")
        awaitThat("backup cancelled") { state("profile_auto_backup") == WorkInfo.State.CANCELLED }
        awaitThat("series refresh cancelled") { state("series_background_refresh") == WorkInfo.State.CANCELLED }
        awaitThat("cleanup cancelled") { state("dvr_auto_cleanup") == WorkInfo.State.CANCELLED }
        // Each switch is also stored as off; the series refresh is read as the raw string "false"
        // under its setting key.
        runBlocking {
            assertFalse(app.localStore.isProfileAutoBackupEnabled())
            assertFalse(app.localStore.isDvrAutoCleanupEnabled())
            assertEquals("false", app.localStore.getSetting(ObnofenApp.KEY_SERIES_AUTO_REFRESH))
        }
    }
}
