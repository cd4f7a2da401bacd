/*
 * Drives MainActivity through its viewing screens against local servers that each test starts,
 * then checks the view model's state, the local store, files on disk and started intents, not just
 * what is on screen. Each server is opened in a use block, so it closes when its test ends, and
 * the @After step runs ScreenDriver's closeAll. Playlists are added through the UI: addXtream
 * fills the Xtream form and addM3u the M3U one. Stream URLs are compared only as strings.
 * Multiview pane order comes from panes(), which sorts the PlayerViews by where they sit on
 * screen.
 */
package com.obnofen.app.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.obnofen.app.MainActivity
import com.obnofen.app.data.local.WatchContentType
import com.obnofen.app.playback.VodDownloadPaths
import com.obnofen.app.tmdb.AndroidTmdbClient
import com.obnofen.app.ui.ScreenDriver.addM3u
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.capture
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.roots
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.viewModel
import com.obnofen.app.ui.components.FrameGalleryHelper
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.TmdbServer
import com.obnofen.shared.ui.MultiviewLayout
import com.obnofen.stubs.XtreamServer
import java.io.File
import java.util.zip.ZipFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The viewing screens, reached from MainActivity by their controls: a series' seasons and episodes, the movie
 * details with TMDB and download, the catch-up picker, multiview with a preset, frame capture and gallery, and
 * the external player prompt.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewingScreensTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun closeActivities() = closeAll()

    /**
     * Adds an Xtream playlist named Box through the Add playlist form. The username and password
     * must match the ones the XtreamServer was started with, u and p, because the expected URLs
     * below are built from them.
     */
    private fun addXtream(baseUrl: String) {
        // Waits for the button first, so nothing is clicked before the launched screen has drawn
        // it.
        await("Add playlist")
        click("Add playlist")
        click("Xtream Codes")
        type("Name", "Box")
        type("Server", baseUrl)
        type("Username", "u")
        type("Password", "p")
        click("Save")
    }

    /**
     * Two entries in different groups, News and Movies, with tvg-ids one and two. The multiview
     * and external player tests compare pane and intent URLs against these exact stream URLs.
     */
    private val twoChannels = "#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",Channel One\nhttp://127.0.0.1:1/one.m3u8\n" +
        "#EXTINF:-1 tvg-id=\"two\" group-title=\"Movies\",Channel Two\nhttp://127.0.0.1:1/two.m3u8\n"

    @Test
    fun aSeriesShowsItsSeasonsAndEpisodesAndAnEpisodePlaysWithItsProgressKept() {
        // Two series, so that opening Orbit can be checked to show only its own seasons. Harbour's
        // episodes are the ones played.
        val series = listOf(
            XtreamServer.Series(1, "Harbour", "Drama", mapOf(1 to listOf("Arrival", "Storm"), 2 to listOf("Return"))),
            XtreamServer.Series(2, "Orbit", "SciFi", mapOf(1 to listOf("Launch"), 2 to listOf("Dock", "Drift"))),
        )
        // use closes the server when the block ends, also when an assertion throws.
        XtreamServer("u", "p", emptyList(), series = series).start().use { server ->
            val activity = launch()
            addXtream(server.baseUrl)
            open("Series", "Orbit")
            click("Orbit")
            // Drift is Orbit's last episode, in season 2, so seeing it means both seasons have
            // loaded.
            await("Drift")
            assertTrue(text(), find("Season 1") != null && find("Season 2") != null && find("Launch") != null)
            // Closes Orbit's details before Harbour is opened.
            click("Cancel")
            open("Harbour", "Return")
            capture("series")
            click("Storm")
            val vm = viewModel(activity.get())
            awaitThat("the episode plays") { vm.state.value.selectedChannel?.name == "Storm" }
            // The episode plays from the Xtream series path, with the playlist's username and
            // password and the episode id 1102 with an mkv extension. The same id is the key for
            // the watch progress below.
            assertEquals("${server.baseUrl}/series/u/p/1102.mkv", vm.state.value.selectedChannel!!.streamUrl)
            // Reports 30 s played of a 10-minute episode, which should make the view model store a
            // progress entry for it.
            vm.onPlayerProgressUpdate(30_000, 600_000)
            val playlistId = vm.state.value.selectedPlaylist!!.id
            // The store is polled until the entry shows up, since the write may not be done when
            // the call returns.
            awaitThat("the episode's progress is kept") { runBlocking { app.localStore.getWatchProgress(playlistId, "1102") } != null }
            // The entry must be stored as an EPISODE.
            assertEquals(WatchContentType.EPISODE, runBlocking { app.localStore.getWatchProgress(playlistId, "1102") }!!.contentType)
        }
    }

    @Test
    fun movieAndSeriesDetailsLoadTmdbInfoWithTheKeyFromSettingsAndTheDownloadSavesTheMovie() {
        // Both movies are rated 7.5, so the same ★ 7.5 label shows that each details sheet opened.
        val movies = listOf(XtreamServer.Stream(11, "The Matrix", "Films", rating = "7.5"), XtreamServer.Stream(12, "Heat", "Films", rating = "7.5"))
        // The TMDB server is started with key1, the same key typed into Settings below. It holds
        // two movies and one series whose overviews the details sheets must show.
        val tmdb = TmdbServer(
            "key1",
            listOf(
                TmdbServer.Title(603, "The Matrix", tv = false, "A hacker learns the truth.", listOf("Action"), "1999-03-31", 136),
                TmdbServer.Title(949, "Heat", tv = false, "A thief and a detective.", listOf("Crime", "Drama"), "1995-12-15", 170),
                TmdbServer.Title(77, "Harbour", tv = true, "Boats and storms.", listOf("Drama"), "2020-01-01", 50),
            ),
        ).start()
        val series = listOf(XtreamServer.Series(1, "Harbour", "Drama", mapOf(1 to listOf("Arrival"))))
        XtreamServer("u", "p", emptyList(), vod = movies, series = series).start().use { server ->
            tmdb.use {
                val activity = launch()
                // The client calls api.themoviedb.org; the interceptor sends those calls to the stand-in.
                val stub = tmdb.baseUrl.toHttpUrl()
                // Swaps the view model's client before any details open. The interceptor keeps
                // each request's path and query but replaces its scheme, host and port with the
                // local server's.
                viewModel(activity.get()).tmdbClient = AndroidTmdbClient(
                    OkHttpClient.Builder().addInterceptor { chain ->
                        chain.proceed(chain.request().newBuilder().url(chain.request().url.newBuilder().scheme("http").host(stub.host).port(stub.port).build()).build())
                    }.build(),
                )
                addXtream(server.baseUrl)
                open("Settings", "Language")
                // Enrichment is switched on before the key is typed.
                click("TMDB metadata enrichment")
                type("TMDB API key", "key1")
                // Settings is closed through the view model, not by a control.
                viewModel(activity.get()).closeSettings()
                open("Movies", "Heat")
                // Each movie is opened, enriched and closed in turn. Each must show its own
                // overview, so a result left over from the first movie would not pass for the
                // second.
                for ((title, overview) in listOf("The Matrix" to "A hacker learns the truth.", "Heat" to "A thief and a detective.")) {
                    click(title)
                    // Waits for the rating, so the details sheet is open before TMDB info is asked
                    // for.
                    await("★ 7.5")
                    open("Load TMDB info", overview)
                    capture("movie-$title")
                    click("Cancel")
                }
                open("Series", "Harbour")
                click("Harbour")
                // The series button reads Load TMDB details, unlike the movies' Load TMDB info.
                open("Load TMDB details", "Boats and storms.")
                click("Cancel")
                open("Movies", "Heat")
                click("Heat")
                click("Download")
                val dir = VodDownloadPaths.downloadDirectory(app)
                // The saved name starts with the title and an underscore. A non-zero length shows
                // that bytes were written, not just that an empty file was made.
                awaitThat("the movie is saved") { dir.listFiles().orEmpty().any { it.name.startsWith("Heat_") && it.length() > 0 } }
            }
        }
    }

    @Test
    fun theCatchUpPickerListsThePastProgrammesAndOnePlaysAsCatchUp() {
        val now = System.currentTimeMillis()
        // Midnight UTC of today: the epoch millis minus the time that has passed in the current
        // UTC day.
        val dayStart = now - now % (24 * 3_600_000L)
        // A quarter of the time since midnight. The three programmes fill the first three
        // quarters, so all have ended before now. For example, at 08:00 UTC span is 2 h: Morning
        // News runs 00:00–02:00, Noon Talk 02:00–04:00 and Afternoon Film 04:00–06:00.
        val span = (now - dayStart) / 4
        // XMLTV times written in UTC with a +0000 offset, so their meaning does not depend on the
        // device's time zone.
        val xmltvTime = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val programmes = listOf("Morning News", "Noon Talk", "Afternoon Film").mapIndexed { i, title ->
            "<programme start=\"${xmltvTime.format(Date(dayStart + i * span))}\" stop=\"${xmltvTime.format(Date(dayStart + (i + 1) * span))}\" channel=\"one\"><title>$title</title></programme>"
        }
        val epg = "<?xml version=\"1.0\"?><tv><channel id=\"one\"><display-name>Channel One</display-name></channel>${programmes.joinToString("")}</tv>"
        // catchup-days and catchup-source make the channel catch-up capable. The {utc} in the
        // source is where the programme start is filled in.
        val m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" catchup-days=\"3\" catchup-source=\"http://127.0.0.1:1/one.m3u8?utc={utc}\" group-title=\"News\",Channel One\nhttp://127.0.0.1:1/one.m3u8\n"
        FileServer(mapOf("/list.m3u" to m3u, "/epg.xml" to epg)).start().use { files ->
            val activity = launch()
            addM3u("Home", files.baseUrl + "/list.m3u", files.baseUrl + "/epg.xml")
            await("Channel One")
            val vm = viewModel(activity.get())
            // Waits for all three programmes, so the archive is not opened before the guide has
            // loaded.
            awaitThat("the EPG loads") { vm.state.value.epgPrograms.size == 3 }
            click("Channel One")
            open("Archive", "Afternoon Film")
            assertTrue(text(), find("Morning News") != null && find("Noon Talk") != null)
            capture("catchup-picker")
            click("Noon Talk")
            awaitThat("the programme plays as catch-up") { vm.state.value.selectedChannel?.streamUrl?.contains("utc=") == true }
            // The catch-up URL carries Noon Talk's start in seconds. In the example above that is
            // dayStart plus 2 h, divided by 1000.
            assertEquals("http://127.0.0.1:1/one.m3u8?utc=${(dayStart + span) / 1000}", vm.state.value.selectedChannel!!.streamUrl)
        }
    }

    @Test
    fun aTwoPaneMultiviewPresetIsLoadedAgainAfterARestartPlaysItsStreamsInItsPanesAndIsDuplicatedRenamedAndDeleted() {
        FileServer(mapOf("/list.m3u" to twoChannels)).start().use { files ->
            var activity = launch()
            addM3u("Home", files.baseUrl + "/list.m3u")
            await("Channel Two")
            // Channel One goes into the first pane and Channel Two into the second.
            openMultiview("Channel One", "Channel Two")
            assertEquals(listOf("Channel One", "Channel Two"), viewModel(activity.get()).state.value.extraMultiViewChannels.map { it.name })
            type("Preset name", "Evening")
            click("Save layout")
            await("Load: Evening")
            // Takes the activity through its teardown, and settle lets pending work finish. The
            // freshly launched activity can then only get the preset from the store.
            activity.pause().stop().destroy()
            settle()

            activity = launch()
            await("Channel Two")
            val vm = viewModel(activity.get())
            // After the restart no panes are open: the preset is listed but not applied until it
            // is loaded.
            assertTrue(vm.state.value.extraMultiViewChannels.isEmpty())
            // Multi-view sits in the command palette's Ações section.
            open("Command palette", "Ações")
            click("Multi-view")
            await("Load: Evening")
            click("Load: Evening")
            awaitThat("the preset's panes show") { vm.state.value.extraMultiViewChannels.map { it.name } == listOf("Channel One", "Channel Two") }
            capture("multiview")
            val one = "http://127.0.0.1:1/one.m3u8"
            val two = "http://127.0.0.1:1/two.m3u8"
            awaitThat("the panes play the preset's streams") { paneStreams() == listOf(one, two) }
            // The last "Change channel" is the second pane's.
            click("Change channel")
            // Puts Channel One into the second pane as well.
            click("Channel One")
            awaitThat("the second pane plays Channel One") { paneStreams() == listOf(one, one) }
            // Loading the preset again resets the changed pane to the preset's stream.
            click("Load: Evening")
            awaitThat("the second pane plays the preset's Channel Two again") { paneStreams() == listOf(one, two) }
            // Duplicate adds a copy whose name ends in (copy).
            click("Duplicate")
            await("Load: Evening (copy)")
            type("Preset name", "Late")
            click("Rename")
            await("Load: Late")
            // The store check below proves that only Evening is left once Delete has run.
            click("Delete")
            await("Load: Evening")
            // Read straight from the store, so the single preset is proven beyond what the screen
            // lists.
            awaitThat("one preset is stored") { runBlocking { app.localStore.getMultiviewPresets() }.map { it.name } == listOf("Evening") }
        }
    }

    /** The multiview panes' players, left to right, top to bottom. */
    private fun panes(): List<Player> {
        // Collects a view and all its descendants depth first, each parent before its children.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        // The key y × 10 000 + x gives row-major order while x stays below 10 000 px. For example,
        // a pane at (960, 0) has key 960 and sorts before one at (0, 540), which has key 5 400
        // 000. Views with no player are dropped.
        return roots().flatMap(::views).filterIsInstance<PlayerView>()
            .sortedBy { v -> IntArray(2).also(v::getLocationOnScreen).let { it[1] * 10_000 + it[0] } }
            .mapNotNull { it.player }
    }

    /**
     * One URL per pane, or null for a pane with no media item, so a pane still loading makes the
     * list differ from the expected one.
     */
    private fun paneStreams() = panes().map { it.currentMediaItem?.localConfiguration?.uri?.toString() }

    /** Opens the multiview from the command palette with [channels] in its panes. */
    private fun openMultiview(vararg channels: String) {
        open("Command palette", "Ações")
        click("Multi-view")
        // The preset name field shows that the multiview screen is open. After each channel, the
        // same wait shows that the picker has closed.
        await("Preset name")
        for (channel in channels) {
            click("Add channel")
            click(channel)
            await("Preset name")
        }
    }

    @Test
    fun multiviewPanesSwapPromoteMoveTheirAudioAndAreRemovedAndTheLayoutChosenIsKept() {
        FileServer(mapOf("/list.m3u" to twoChannels)).start().use { files ->
            launch()
            addM3u("Home", files.baseUrl + "/list.m3u")
            await("Channel Two")
            openMultiview("Channel One", "Channel Two")
            val one = "http://127.0.0.1:1/one.m3u8"
            val two = "http://127.0.0.1:1/two.m3u8"
            awaitThat("both panes play") { paneStreams() == listOf(one, two) }
            click("Swap main and second pane")
            // After the swap the first pane plays two and the second plays one.
            awaitThat("the panes' streams are swapped") { paneStreams() == listOf(two, one) }
            click("Next audio pane")
            // Volumes are read per pane: the first is muted at 0 and the second is at full volume,
            // 1.
            awaitThat("the second pane is heard") { panes().map { it.volume } == listOf(0f, 1f) }
            // Moves Channel One, which sits in the second pane after the swap, back into the
            // first.
            click("Make main pane")
            awaitThat("Channel One is the main pane again") { paneStreams() == listOf(one, two) }
            click("Remove pane")
            awaitThat("one pane is left") { paneStreams() == listOf(one) }
            click("Grid 3×3")
            // The chosen layout is read from the store, not from the screen.
            awaitThat("the layout is kept") { runBlocking { app.localStore.getMultiviewLayout() } == MultiviewLayout.GRID_3X3 }
        }
    }

    @Test
    fun aDeletedFrameLeavesTheGalleryAndTheZipExportOfTheOthersIsShared() {
        // The frames are written into the cache's frames directory before launch, so the gallery
        // finds three.
        val dir = File(app.cacheDir, "frames").apply { mkdirs() }
        // Each file gets one byte and a modification time i minutes after the epoch, so frame_3 is
        // the newest and frame_1 the oldest.
        val frames = (1..3).map { i -> File(dir, "frame_$i.png").apply { writeBytes(byteArrayOf(i.toByte())); setLastModified(i * 60_000L) } }
        launch()
        open("Settings", "Language")
        click("Frame gallery")
        // The label carries the number of frames, three.
        await("Frame gallery 3")
        await(frames[0].name)
        // The frames are listed newest first: the last "Delete frame" is the oldest's.
        click("Delete frame")
        // The file itself must be deleted too, not only its row.
        awaitThat("the oldest frame leaves the gallery") { find(frames[0].name) == null && !frames[0].exists() }
        click("Export as ZIP")
        await("ZIP ready")
        // single() fails unless the exports directory holds exactly one file.
        val zip = File(app.cacheDir, "exports").listFiles()!!.single()
        // The zip holds only the two frames left.
        assertEquals(setOf("frame_2.png", "frame_3.png"), ZipFile(zip).use { z -> z.entries().toList().map { it.name }.toSet() })
        click("Share")
        // Share starts a chooser, and the send intent is wrapped inside it as EXTRA_INTENT.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "application/zip", send.action to send.type)
        click("Delete all frames")
        await("No captured frames")
    }

    @Test
    fun twoFramesCapturedInThePlayerAreComparedFromTheGallery() {
        FileServer(mapOf("/list.m3u" to twoChannels)).start().use { files ->
            val activity = launch()
            addM3u("Home", files.baseUrl + "/list.m3u")
            await("Channel One")
            click("Channel One")
            await("Capture frame")
            click("Capture frame")
            // Waits on the count of saved frame files before the second capture.
            awaitThat("a frame is saved") { FrameGalleryHelper.listFrameFiles(app).size == 1 }
            // Puts some time between the two captures, so the second does not happen in the same
            // millisecond as the first.
            Thread.sleep(20)
            click("Capture frame")
            awaitThat("two frames are saved") { FrameGalleryHelper.listFrameFiles(app).size == 2 }
            val frames = FrameGalleryHelper.listFrameFiles(app)
            // Leaves the player screen, and settle lets the change finish before Settings is
            // opened.
            viewModel(activity.get()).navigateBack()
            settle()
            open("Settings", "Language")
            click("Frame gallery")
            await(frames[0].name)
            // Picking two frames in turn brings up the comparison.
            click(frames[0].name)
            click(frames[1].name)
            await("Show difference")
            capture("frame-compare")
            // The compared paths must form a pair in the order the frames were clicked.
            assertEquals(frames[0].path to frames[1].path, viewModel(activity.get()).state.value.frameComparePaths)
        }
    }

    @Test
    fun withExternalPlayerSetToAskTheTunedStreamOpensInAnotherApp() {
        FileServer(mapOf("/list.m3u" to twoChannels)).start().use { files ->
            val activity = launch()
            addM3u("Home", files.baseUrl + "/list.m3u")
            await("Channel Two")
            open("Settings", "Language")
            click("External player")
            // The setting reads Ask once chosen.
            await("External player Ask")
            viewModel(activity.get()).closeSettings()
            settle()
            click("Channel Two")
            // With Ask set, tuning offers Open externally.
            await("Open externally")
            click("Open externally")
            // The chooser starts once the stream's URL is resolved, off the click.
            var view: Intent? = null
            awaitThat("another app asked to open the stream") {
                // Drains Robolectric's queue of started activities until it returns null,
                // unwrapping each chooser's EXTRA_INTENT. The lazy sequence stops at the first
                // ACTION_VIEW, and any intents passed before it are used up.
                view = generateSequence { shadowOf(app).nextStartedActivity }
                    .mapNotNull { it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) }.firstOrNull { it.action == Intent.ACTION_VIEW }
                view != null
            }
            // The view intent's data is Channel Two's stream URL.
            assertEquals("http://127.0.0.1:1/two.m3u8", view!!.dataString)
        }
    }

    @Test
    fun aMovieCollectionOpensToItsMovies() {
        val movies = listOf(XtreamServer.Stream(11, "Rio Bravo", "Westerns"), XtreamServer.Stream(12, "Heat", "Crime"))
        // vodParents puts the Westerns category under Classics, while Heat's category Crime has no
        // parent.
        XtreamServer("u", "p", emptyList(), vod = movies, vodParents = mapOf("Westerns" to "Classics")).start().use { server ->
            launch()
            addXtream(server.baseUrl)
            open("Movies", "Heat")
            click("Classics")
            // Heat's absence shows that the collection lists only its own movies.
            awaitThat("the collection's movies alone") { find("Rio Bravo") != null && find("Heat") == null }
        }
    }
}
