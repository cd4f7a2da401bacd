/*
 * Drives the app's EPG features from MainActivity, end to end. Each test builds a local file
 * server that serves a two-channel M3U playlist, an XMLTV guide, a second guide and one stream,
 * and stores that playlist. It then launches the activity, works the screens and view model
 * through ScreenDriver, runs WorkManager workers directly, and checks notifications, stored rows
 * or on-screen text. Several tests destroy the first activity and launch again to check that state
 * survives a restart. All programme times are offsets from one captured `now`.
 */
package com.obnofen.app.ui

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenConfig
import com.obnofen.app.R
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.EpgReminderEntity
import com.obnofen.app.data.local.RecordingRepeatType
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.playback.StreamRecordingPaths
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.closing
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.label
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.nodes
import com.obnofen.app.ui.ScreenDriver.notifications
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.viewModel
import com.obnofen.app.ui.ScreenDriver.work
import com.obnofen.app.work.DvrCleanupWorker
import com.obnofen.app.ui.screens.setChannelEpgId
import com.obnofen.app.work.EpgKeywordScanWorker
import com.obnofen.app.work.EpgReminderWorker
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.PanelStandIn
import com.obnofen.stubs.Programme
import com.obnofen.stubs.xmltv
import java.io.File
import java.io.RandomAccessFile
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The EPG jobs from MainActivity with the playlist and guide served by the stand-ins: keyword alerts, reminders
 * opening their channel on a cold start, the week view, the mapping picker, iCal export and catch-up download,
 * the mini bar's reminder and recording, recordings scheduled from the guide, and the DVR storage settings.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EpgScreensTest {
    /**
     * A getter rather than a stored value, so `app.localStore` is read each time it is used and
     * never held from before `app` is ready.
     */
    private val store get() = app.localStore
    /**
     * Captured once per test instance. Every programme time and every file timestamp below is an
     * offset from it, so "on air", "next" and "past" hold no matter when the test runs.
     */
    private val now = System.currentTimeMillis()

    /** The stand-in serving the playlist (two channels, the first with catch-up), its guide, a guide at another address and the first stream. */
    private fun server(programmes: List<Programme>, moved: List<Programme> = emptyList()): FileServer {
        // The map stays mutable and is filled only after `start()`, because the playlist text has
        // to embed `server.baseUrl`, which exists only once the server is running.
        val files = mutableMapOf<String, String>()
        val server = FileServer(files).also { it.start() }
        // Channel One carries tvg-id "one.epg" and catch-up in append mode for 3 days. Channel Two
        // carries "two.epg" and has no catch-up. Tests use these ids to decide which programmes
        // match which channel.
        files["/list.m3u"] = "#EXTM3U\n" +
            "#EXTINF:-1 tvg-id=\"one.epg\" catchup=\"append\" catchup-days=\"3\" group-title=\"News\",Channel One\n${server.baseUrl}/one.ts\n" +
            "#EXTINF:-1 tvg-id=\"two.epg\" group-title=\"Sport\",Channel Two\n${server.baseUrl}/two.ts\n"
        files["/guide.xml"] = xmltv(programmes)
        // Always served, even when empty, so a test can switch the playlist's EPG URL to
        // "/moved.xml" and get a valid guide.
        files["/moved.xml"] = xmltv(moved)
        // Only Channel One's stream has content. The catch-up download test looks for exactly
        // these bytes on disk.
        files["/one.ts"] = "ARCHIVE-BYTES"
        return server
    }

    /** Stores the playlist the stand-in serves, as the add dialog would. */
    private fun storePlaylist(server: FileServer, epg: Boolean = true) = runBlocking {
        // With `epg = false` the playlist has no guide URL, so the only programmes are ones a test
        // writes into the cache itself.
        val epgUrl = if (epg) server.baseUrl + "/guide.xml" else ""
        store.savePlaylists(listOf(Playlist("p1", "Home", PlaylistType.M3U_URL, url = server.baseUrl + "/list.m3u", epgUrl = epgUrl)))
    }

    /** Closes the activities a test opened, so that their windows don't stay for the next test. */
    @After
    fun closeActivities() = closeAll()

    @Test
    fun aKeywordAlertAddedInSettingsNamesTheHandMappedChannelAndItsTapOpensIt() {
        // City Derby starts 1 h from now and ends 2 h from now, so it is still upcoming when the
        // keyword scan runs.
        server(listOf(Programme("derby.epg", "City Derby", now + 3_600_000L, now + 7_200_000L))).use { server ->
            storePlaylist(server)
            val controller = launch()
            val vm = viewModel(controller.get())
            awaitThat("channels loaded") { vm.state.value.channelGroups.isNotEmpty() }
            // The guide's "derby.epg" is no channel's tvg-id: the user maps Channel Two to it by hand.
            vm.setChannelEpgId(vm.visibleChannelGroups().flatMap { it.channels }.first { it.name == "Channel Two" }, "derby.epg")
            // Waits on the stored cache payload rather than the view state, so the keyword worker
            // later finds the programme in the store.
            awaitThat("EPG loaded") { runBlocking { store.getEpgCache("p1") }?.jsonPayload.orEmpty().contains("City Derby") }
            vm.openSettings()
            settle()
            click("Add keyword") // scrolls the settings down to the keyword alerts; an empty keyword adds nothing
            type("Keyword", "derby")
            click("Add keyword")
            awaitThat("alert stored") { runBlocking { store.getEpgKeywordAlerts() }.map { it.keyword } == listOf("derby") }
            // Runs the scan worker at once. Exactly one notification is expected, naming the
            // keyword and the hand-mapped channel rather than a tvg-id match.
            work(::EpgKeywordScanWorker)
            val notification = notifications().single()
            assertEquals(app.getString(R.string.epg_keyword_alert_notification_body, "derby", "Channel Two"),
                notification.extras.getString(Notification.EXTRA_TEXT))
            // Settings are closed first, so the channel opened by the notification's intent
            // becomes the selected channel.
            vm.closeSettings()
            // Delivers the PendingIntent's saved Intent to the running activity, as a tap on the
            // notification would.
            controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
            awaitThat("channel opened") { vm.state.value.selectedChannel?.name == "Channel Two" }
        }
    }

    @Test
    fun aReminderTappedOnAColdStartOpensItsChannel() {
        server(emptyList()).use { server ->
            storePlaylist(server, epg = false)
            val first = launch()
            val channelId = viewModel(first.get()).let { vm ->
                awaitThat("channels loaded") { vm.state.value.channelGroups.isNotEmpty() }
                vm.state.value.channelGroups.flatMap { it.channels }.first { it.name == "Channel Two" }.id
            }
            // Tearing down the first activity makes the next launch a cold start that receives the
            // notification's intent at creation.
            first.pause().stop().destroy()
            // The reminder starts 2 minutes from now. The worker is then expected to post exactly
            // one notification for it.
            runBlocking { store.upsertEpgReminder(EpgReminderEntity("r1", "p1", channelId, "Match", now + 120_000L)) }
            work(::EpgReminderWorker)
            val cold = launch(shadowOf(notifications().single().contentIntent).savedIntent)
            val vm = viewModel(cold.get())
            awaitThat("reminder channel opened") { vm.state.value.selectedChannel?.name == "Channel Two" }
        }
    }

    @Test
    fun theWeekViewLabelsTodayRightly() {
        // The programme runs from 1 to 2 minutes after `now`, so it falls on the current day in
        // nearly every case.
        server(listOf(Programme("one.epg", "Late Show", now + 60_000L, now + 120_000L))).use { server ->
            storePlaylist(server)
            val vm = viewModel(launch().get())
            awaitThat("EPG loaded") { vm.state.value.epgPrograms.isNotEmpty() }
            vm.openEpgFullscreen()
            settle()
            click(app.getString(R.string.epg_week_overview))
            // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so `today - 1` indexes the
            // Sunday-first list below. For example, a Wednesday gives 4, which selects
            // `epg_day_wed`. The day is taken in UTC, so the test expects the week view to name
            // today by the UTC date.
            val today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = now }.get(Calendar.DAY_OF_WEEK)
            val label = app.getString(
                listOf(R.string.epg_day_sun, R.string.epg_day_mon, R.string.epg_day_tue, R.string.epg_day_wed,
                    R.string.epg_day_thu, R.string.epg_day_fri, R.string.epg_day_sat)[today - 1],
            )
            // A long press on a day's label sets reminders for that day's programmes.
            nodes().last { it.label() == label }.config[SemanticsActions.OnLongClick].action!!.invoke()
            awaitThat("today's programme reminded") { runBlocking { store.getEpgReminders() }.any { it.programTitle == "Late Show" } }
        }
    }

    @Test
    fun aChannelMappedThroughThePickerShowsItsProgrammesAtOnceAndAfterARestartAndExportsToICal() {
        // Starts 10 minutes from now and ends 30 minutes from now, so it is upcoming and lands in
        // the iCal export.
        val morning = Programme("one.epg", "Morning Show", now + 600_000L, now + 1_800_000L)
        server(listOf(morning, Programme("other.epg", "Other Show", now + 600_000L, now + 1_800_000L))).use { server ->
            storePlaylist(server)
            // A guide cached before: it holds only the programmes of the ids the channels had.
            runBlocking { store.saveEpgCache("p1", ChannelCache.encodeEpg(listOf(EpgProgram("one.epg", morning.title, morning.startMs, morning.stopMs))), now) }
            val controller = launch()
            val vm = viewModel(controller.get())
            awaitThat("EPG loaded") { vm.state.value.epgPrograms.isNotEmpty() }
            vm.openEpgFullscreen()
            settle()
            click(app.getString(R.string.epg_export_channel_ical))
            // The export asks the system for a file. The test answers that request with a file URI
            // in the cache directory, deleted beforehand, so its contents come only from this
            // export.
            val request = shadowOf(controller.get()).nextStartedActivityForResult
            val out = File(app.cacheDir, "export.ics").apply { delete() }
            shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
            settle()
            assertTrue(out.readText(), out.readText().contains("BEGIN:VCALENDAR") && out.readText().contains("Morning Show"))
            click(app.getString(R.string.epg_map_channel))
            // The picker is expected to offer guide ids that no channel has yet, such as
            // "other.epg".
            awaitThat("picker lists the guide's other ids") { find("other.epg") != null }
            click("other.epg")
            // True once Channel One, by name, has the Other Show programme. Because it takes the
            // view model as a parameter, the same check works against the second activity's view
            // model after the restart.
            fun mapped(vm: ObnofenViewModel) = vm.visibleChannelGroups().flatMap { it.channels }.firstOrNull { it.name == "Channel One" }
                ?.let { vm.programsForChannel(it) }.orEmpty().any { it.title == "Other Show" }
            awaitThat("the mapped channel has its programmes") { mapped(vm) }
            controller.pause().stop().destroy()
            val again = viewModel(launch().get())
            awaitThat("mapped after a restart") { mapped(again) }
        }
    }

    @Test
    fun theMappingReportListsTheChannelsWithoutProgrammesFiltersExportsClearsAndImportsTheMappingAndSettingsRevertAnOverride() {
        // The guide has programmes for "two.epg" and "other.epg" but none for "one.epg". That
        // makes Channel One the single channel without programmes, while Channel Two stays
        // matched.
        server(listOf(Programme("two.epg", "Cup Final", now + 600_000L, now + 3_600_000L), Programme("other.epg", "Other Show", now, now + 600_000L))).use { server ->
            storePlaylist(server)
            val controller = launch()
            val vm = viewModel(controller.get())
            awaitThat("EPG loaded") { vm.state.value.epgPrograms.isNotEmpty() }
            vm.openSettings()
            settle()
            click(app.getString(R.string.command_epg_unmapped_report))
            val mappedTwo = "Channel Two " + app.getString(R.string.settings_channel_overrides_epg, "two.epg")
            awaitThat("report lists every channel") { find(mappedTwo) != null }
            awaitThat("report lists Channel One without a suggestion") { find("Channel One " + app.getString(R.string.epg_unmapped_report_no_suggestion)) != null }
            // The report model itself lists only Channel One, even though the screen shows every
            // channel until the filter is applied.
            assertEquals(listOf("Channel One"), vm.epgUnmappedReport().map { it.channelName })
            // The filter button's label carries the count of unmapped channels, here 1.
            click(app.getString(R.string.epg_unmapped_filter, 1))
            awaitThat("only the unmapped channel listed") { find(mappedTwo) == null && find("Channel One") != null }
            val one = vm.allChannels().first { it.name == "Channel One" }
            vm.setChannelEpgId(one, "other.epg")
            // The expected override rows, as (channel id, EPG id) pairs. The same list must come
            // back after clear and import.
            val mapped = listOf(one.id to "other.epg")
            fun stored() = runBlocking { store.getChannelOverridesForPlaylist("p1") }.map { it.channelId to it.epgId }
            awaitThat("mapped") { stored() == mapped }
            val csv = File(app.cacheDir, "mapping.csv").apply { delete() }
            // Clicks an export or import button and answers the resulting document request with
            // the shared CSV file. Export therefore writes the same file that the later import
            // reads.
            fun answer(label: Int) {
                click(app.getString(label))
                val request = shadowOf(controller.get()).nextStartedActivityForResult
                shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(csv)))
                settle()
            }
            answer(R.string.epg_map_export)
            assertTrue(csv.readText(), csv.readText().contains("other.epg"))
            // The clear-all label is clicked twice, and only after the second click are the stored
            // overrides expected to be empty.
            click(app.getString(R.string.epg_map_clear_all))
            click(app.getString(R.string.epg_map_clear_all))
            awaitThat("mapping cleared") { stored().isEmpty() }
            answer(R.string.epg_map_import)
            awaitThat("mapping imported") { stored() == mapped }
            awaitThat("the import said so") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.epg_map_import_success) }
            click(app.getString(R.string.epg_close))
            // Reverting from the settings overrides list removes the row that the import restored.
            click(app.getString(R.string.settings_channel_overrides_revert))
            awaitThat("override reverted") { stored().isEmpty() }
        }
    }

    @Test
    fun theChecksStopWithNothingLeftToCheckAndAnEditedEpgUrlShowsItsGuideAtOnce() {
        // Both guides cover the same hour for "one.epg" with different titles, so the title shows
        // which address was loaded.
        val old = Programme("one.epg", "Old Show", now, now + 3_600_000L)
        server(listOf(old), moved = listOf(Programme("one.epg", "Moved Show", now, now + 3_600_000L))).use { server ->
            storePlaylist(server)
            val vm = viewModel(launch().get())
            awaitThat("channels loaded") { vm.state.value.channelGroups.isNotEmpty() }
            val workManager = WorkManager.getInstance(app)
            fun works(name: String) = workManager.getWorkInfosForUniqueWork(name).get()
            // Both unique checks are expected to be scheduled as soon as the app starts.
            awaitThat("checks scheduled at start") { works("epg_reminder_check").isNotEmpty() && works("epg_keyword_scan").isNotEmpty() }
            work(::EpgReminderWorker)
            work(::EpgKeywordScanWorker)
            // With no reminders and no keyword alerts stored, running each worker once leaves both
            // unique works cancelled.
            awaitThat("checks stopped") { (works("epg_reminder_check") + works("epg_keyword_scan")).all { it.state == WorkInfo.State.CANCELLED } }
            // Records the existing refresh work ids, so the wait below only passes for work queued
            // by the edit.
            val before = works("epg_panel_refresh").map { it.id }
            awaitThat("the old guide cached") { vm.state.value.epgPrograms.any { it.title == old.title } }
            click(app.getString(R.string.edit_playlist))
            type(app.getString(R.string.playlist_epg_url_label), server.baseUrl + "/moved.xml")
            click(app.getString(R.string.save_changes))
            awaitThat("guide refresh queued") { works("epg_panel_refresh").map { it.id }.any { it !in before } }
            // Expects exactly the moved guide's programme, with nothing left over from the old
            // cache.
            awaitThat("the new address's guide shown") { vm.state.value.epgPrograms.map { it.title } == listOf("Moved Show") }
        }
    }

    @Test
    fun aCatchUpProgrammeDownloadsToTheDownloadFolder() {
        // Ended an hour ago and started two hours ago, which is inside Channel One's 3-day
        // catch-up window.
        val past = EpgProgram("one.epg", "Yesterday's News", now - 7_200_000L, now - 3_600_000L)
        server(listOf(Programme("one.epg", past.title, past.startMs, past.stopMs))).use { server ->
            storePlaylist(server)
            val dir = File(app.filesDir, "downloads")
            // Points the download folder at a plain path under `filesDir`, so the test can list
            // the saved files directly.
            runBlocking { store.setParitySettings(AppParitySettings(downloadFolderUri = dir.path)) }
            val vm = viewModel(launch().get())
            awaitThat("EPG loaded") { vm.state.value.epgPrograms.isNotEmpty() }
            val channel = vm.state.value.channelGroups.flatMap { it.channels }.first { it.name == "Channel One" }
            vm.tuneEpgProgram(channel, vm.programsForChannel(channel).first())
            // Tuning a past programme switches to a catch-up stream whose URL carries a "utc="
            // parameter.
            awaitThat("catch-up plays") { vm.state.value.selectedChannel?.streamUrl?.contains("utc=") == true }
            vm.downloadCatchup(vm.state.value.selectedChannel!!, vm.programsForChannel(channel).first())
            awaitThat("file saved") { dir.listFiles().orEmpty().any { it.readText() == "ARCHIVE-BYTES" } }
        }
    }

    @Test
    fun aProgrammesNoteIsShownAgainAfterARestartReachesThePanelAndIsDeleted() {
        // Registered in `closing` so that `closeAll` after the test shuts it down. The config
        // fields below point the app's panel sync at it.
        val panel = PanelStandIn(token = "secret").also { closing += it }
        ObnofenConfig.panelUrl = panel.playlistsUrl
        ObnofenConfig.panelToken = "secret"
        server(listOf(Programme("one.epg", "Late Show", now + 600_000L, now + 1_800_000L))).use { server ->
            storePlaylist(server)
            // Sync is switched on in the store before launch. Notes reach the panel only while
            // this setting is loaded as true.
            runBlocking { store.setSetting(ObnofenViewModel.KEY_PREFS_SYNC_ENABLED, "true") }
            fun openPreview(activity: MainActivity) = viewModel(activity).let { vm ->
                // The stored sync switch loads with the other settings, at times after the guide; a note saved
                // before it is not pushed.
                awaitThat("EPG and settings loaded") { vm.state.value.epgPrograms.isNotEmpty() && vm.state.value.prefsSyncEnabled }
                val channel = vm.state.value.channelGroups.flatMap { it.channels }.first { it.name == "Channel One" }
                vm.selectEpgPreview(channel, vm.programsForChannel(channel).first())
                settle()
            }
            val first = launch()
            openPreview(first.get())
            type(app.getString(R.string.epg_program_note_title), "Record it for Ann")
            click(app.getString(R.string.save))
            // The note has to appear in the panel's "prefs" document before the activity is torn
            // down.
            awaitThat("note on the panel") { panel.docs["prefs"].toString().contains("Record it for Ann") }
            first.pause().stop().destroy()
            openPreview(launch().get())
            // After the restart, the note is expected in the preview of the same programme.
            awaitThat("note shown again") { find("Late Show") != null && text().contains("Record it for Ann") }
            click(app.getString(R.string.epg_program_note_delete))
            awaitThat("note deleted") { runBlocking { store.getEpgProgramNotes() }.isEmpty() }
        }
    }

    @Test
    fun theMiniBarRemindsOfTheNextProgrammeAndRecordsTheOneOnAir() {
        // Morning Show started 10 minutes ago and ends 5 minutes from now, so it is on air. Noon
        // Report follows at once, so it is the next programme.
        server(listOf(
            Programme("one.epg", "Morning Show", now - 600_000L, now + 300_000L),
            Programme("one.epg", "Noon Report", now + 300_000L, now + 1_800_000L),
        )).use { server ->
            storePlaylist(server)
            // A 60-second auto-hide keeps the mini bar on screen while the test looks for its
            // actions.
            runBlocking { store.setOsdAutoHideSeconds(60) }
            val vm = viewModel(launch().get())
            awaitThat("EPG loaded") { vm.state.value.epgPrograms.isNotEmpty() }
            click("Channel One")
            val remind = app.getString(R.string.epg_mini_bar_remind_program)
            // Collects custom accessibility actions from the unmerged semantics tree, where the
            // mini bar exposes its reminder action.
            val actions = { nodes(merged = false).flatMap { it.config.getOrNull(SemanticsActions.CustomActions).orEmpty() } }
            awaitThat("mini bar shown") { actions().any { it.label == remind } }
            actions().first { it.label == remind }.action()
            awaitThat("reminder stored") { runBlocking { store.getEpgReminders() }.isNotEmpty() }
            work(::EpgReminderWorker)
            // The reminder goes to the next programme, not the one on air, so the single
            // notification's title is Noon Report.
            assertEquals("Noon Report", notifications().single().extras.getString(Notification.EXTRA_TITLE))
            click(app.getString(R.string.dvr_schedule_program))
            click(app.getString(R.string.dvr_repeat_none))
            // Scheduling from the mini bar picks the programme on air.
            awaitThat("on-air programme scheduled") { runBlocking { store.getScheduledRecordings() }.map { it.title } == listOf("Morning Show") }
        }
    }

    @Test
    fun aFavouriteProgrammeMarkedInItsDetailsIsListedInTheSettingsAndUnmarkedThere() {
        server(listOf(Programme("two.epg", "Cup Final", now + 600_000L, now + 3_600_000L))).use { server ->
            storePlaylist(server)
            val vm = viewModel(launch().get())
            awaitThat("EPG loaded") { vm.state.value.epgPrograms.isNotEmpty() }
            val channel = vm.state.value.channelGroups.flatMap { it.channels }.first { it.name == "Channel Two" }
            vm.selectEpgPreview(channel, vm.programsForChannel(channel).first())
            settle()
            click(app.getString(R.string.epg_favorite_program))
            awaitThat("marked") { runBlocking { store.getEpgFavoritePrograms() }.map { it.programTitle } == listOf("Cup Final") }
            click(app.getString(R.string.epg_close))
            vm.openSettings()
            settle()
            click(app.getString(R.string.epg_favorite_program_remove)) // scrolls down to the listed programme's row
            awaitThat("unmarked") { runBlocking { store.getEpgFavoritePrograms() }.isEmpty() }
        }
    }

    @Test
    fun aProgrammeScheduledFromTheGuideKeepsItsWeeklyRepeatAndAnOverlapAsksFirst() {
        // Started 10 minutes ago and runs another hour, so it can be scheduled from the fullscreen
        // guide.
        server(listOf(Programme("one.epg", "Cup Final", now - 600_000L, now + 3_600_000L))).use { server ->
            storePlaylist(server)
            val vm = viewModel(launch().get())
            awaitThat("EPG loaded") { vm.state.value.epgPrograms.isNotEmpty() }
            vm.openEpgFullscreen()
            settle()
            // Opens the schedule dialog and picks a repeat option by its string resource.
            fun schedule(repeat: Int) {
                click(app.getString(R.string.dvr_schedule_program))
                click(app.getString(repeat))
            }
            schedule(R.string.dvr_repeat_weekly)
            awaitThat("scheduled") { vm.state.value.scheduledRecordings.size == 1 }
            val row = vm.state.value.scheduledRecordings.single()
            assertEquals(RecordingRepeatType.WEEKLY.name, row.repeatType)
            // Scheduling the same programme again overlaps the first recording, which brings up a
            // conflict prompt. Cancelling it keeps only the first row.
            schedule(R.string.dvr_repeat_none)
            click(app.getString(R.string.dvr_cancel))
            awaitThat("the overlap removed") { runBlocking { store.getScheduledRecordings() }.size == 1 }
            schedule(R.string.dvr_repeat_none)
            // Confirming the prompt stores the overlapping recording next to the first.
            click(app.getString(R.string.dvr_conflict_proceed))
            awaitThat("the overlap kept") { runBlocking { store.getScheduledRecordings() }.size == 2 }
        }
    }

    @Test
    fun choosingAGenreLeavesOnlyItsProgrammesInTheGuide() {
        server(emptyList()).use { server ->
            storePlaylist(server, epg = false)
            runBlocking {
                // Writes a cache directly, because this playlist has no guide URL. Both programmes
                // span from 10 minutes ago to 4 hours from now, and only their categories differ.
                store.saveEpgCache("p1", ChannelCache.encodeEpg(listOf(
                    EpgProgram("one.epg", "Evening Debate", now - 600_000L, now + 14_400_000L, category = "Politics"),
                    EpgProgram("two.epg", "Cup Final", now - 600_000L, now + 14_400_000L, category = "Football"),
                )), now)
            }
            val vm = viewModel(launch().get())
            awaitThat("EPG loaded") { vm.state.value.epgPrograms.size == 2 }
            vm.openEpgFullscreen()
            awaitThat("both programmes in the guide") { find("Evening Debate") != null && find("Cup Final") != null }
            // Clicking the genre chip by its category name filters the guide.
            click("Football")
            awaitThat("only the football programme left") { find("Evening Debate") == null && find("Cup Final") != null }
        }
    }

    @Test
    fun theDvrSettingsShowTheSpaceUsedWhatACleanupRemovesAndItsLog() {
        // A 5 GB cap against 6 GB of recordings, so a cleanup has to remove something.
        runBlocking { store.setDvrAutoCleanupEnabled(true); store.setDvrAutoCleanupMaxGb(5) }
        val dir = StreamRecordingPaths.recordingDirectory(app).apply { mkdirs() }
        val files = (1..3).map { i ->
            File(dir, "rec$i.ts").also { file ->
                RandomAccessFile(file, "rw").use { it.setLength(2L shl 30) }
                // rec1 is modified 3 h ago, rec2 2 h ago and rec3 1 h ago. Removing only the
                // oldest, rec1, brings 6 GB down to 4 GB, under the 5 GB cap. That is why rec1 is
                // the only file in the preview and the log.
                file.setLastModified(now - (4 - i) * 3_600_000L)
            }
        }
        server(emptyList()).use { server ->
            storePlaylist(server, epg = false)
            val vm = viewModel(launch().get())
            // Waits until the stored cap has reached the view state, so the storage screen
            // computes its preview against 5 GB.
            awaitThat("settings loaded") { vm.state.value.dvrAutoCleanupMaxGb == 5 }
            vm.openSettings()
            settle()
            click(app.getString(R.string.settings_dvr_storage_title))
            awaitThat("space used shown") { find(app.getString(R.string.settings_dvr_storage_title) + " 6.0 GB used") != null }
            awaitThat("cleanup preview shown") { find(app.getString(R.string.settings_dvr_cleanup_preview_title) + " rec1.ts (2.0 GB)") != null }
            work(::DvrCleanupWorker)
            val log = app.getString(R.string.settings_dvr_cleanup_log_title)
            click(log)
            awaitThat("cleanup log shown") { find("$log rec1.ts (2.0 GB), removed") != null }
            click(app.getString(R.string.settings_dvr_cleanup_log_clear))
            awaitThat("cleanup log cleared") { find("$log " + app.getString(R.string.settings_dvr_cleanup_log_empty)) != null }
        }
        // The recordings sit outside the test's own files, so they are deleted here explicitly.
        files.forEach { it.delete() }
    }
}
