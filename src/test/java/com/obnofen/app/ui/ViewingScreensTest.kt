package com.obnofen.app.ui

import android.content.Intent
import com.obnofen.app.MainActivity
import com.obnofen.app.data.local.WatchContentType
import com.obnofen.app.playback.VodDownloadPaths
import com.obnofen.app.tmdb.AndroidTmdbClient
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.await
import com.obnofen.app.ui.ScreenDriver.awaitThat
import com.obnofen.app.ui.ScreenDriver.capture
import com.obnofen.app.ui.ScreenDriver.click
import com.obnofen.app.ui.ScreenDriver.closeAll
import com.obnofen.app.ui.ScreenDriver.find
import com.obnofen.app.ui.ScreenDriver.launch
import com.obnofen.app.ui.ScreenDriver.open
import com.obnofen.app.ui.ScreenDriver.settle
import com.obnofen.app.ui.ScreenDriver.text
import com.obnofen.app.ui.ScreenDriver.type
import com.obnofen.app.ui.ScreenDriver.viewModel
import com.obnofen.app.ui.components.FrameGalleryHelper
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.TmdbServer
import com.obnofen.stubs.XtreamServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

    @After
    fun closeActivities() = closeAll()

    private fun addXtream(baseUrl: String) {
        await("Add playlist")
        click("Add playlist")
        click("Xtream Codes")
        type("Name", "Box")
        type("Server", baseUrl)
        type("Username", "u")
        type("Password", "p")
        click("Save")
    }

    private fun addM3u(m3uUrl: String, epgUrl: String = "") {
        await("Add playlist")
        click("Add playlist")
        type("Name", "Home")
        type("M3U URL", m3uUrl)
        if (epgUrl.isNotEmpty()) type("EPG URL", epgUrl)
        click("Save")
    }

    private val twoChannels = "#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",Channel One\nhttp://127.0.0.1:1/one.m3u8\n" +
        "#EXTINF:-1 tvg-id=\"two\" group-title=\"Movies\",Channel Two\nhttp://127.0.0.1:1/two.m3u8\n"

    @Test
    fun aSeriesShowsItsSeasonsAndEpisodesAndAnEpisodePlaysWithItsProgressKept() {
        val series = listOf(
            XtreamServer.Series(1, "Harbour", "Drama", mapOf(1 to listOf("Arrival", "Storm"), 2 to listOf("Return"))),
            XtreamServer.Series(2, "Orbit", "SciFi", mapOf(1 to listOf("Launch"), 2 to listOf("Dock", "Drift"))),
        )
        XtreamServer("u", "p", emptyList(), series = series).start().use { server ->
            val activity = launch()
            addXtream(server.baseUrl)
            open("Series", "Orbit")
            click("Orbit")
            await("Drift")
            assertTrue(text(), find("Season 1") != null && find("Season 2") != null && find("Launch") != null)
            click("Cancel")
            open("Harbour", "Return")
            capture("series")
            click("Storm")
            val vm = viewModel(activity.get())
            awaitThat("the episode plays") { vm.state.value.selectedChannel?.name == "Storm" }
            assertEquals("${server.baseUrl}/series/u/p/1102.mkv", vm.state.value.selectedChannel!!.streamUrl)
            vm.onPlayerProgressUpdate(30_000, 600_000)
            val playlistId = vm.state.value.selectedPlaylist!!.id
            awaitThat("the episode's progress is kept") { runBlocking { app.localStore.getWatchProgress(playlistId, "1102") } != null }
            assertEquals(WatchContentType.EPISODE, runBlocking { app.localStore.getWatchProgress(playlistId, "1102") }!!.contentType)
        }
    }

    @Test
    fun movieDetailsLoadTmdbInfoWithTheKeyFromSettingsAndTheDownloadSavesTheMovie() {
        val movies = listOf(XtreamServer.Stream(11, "The Matrix", "Films"), XtreamServer.Stream(12, "Heat", "Films"))
        val tmdb = TmdbServer(
            "key1",
            listOf(
                TmdbServer.Title(603, "The Matrix", tv = false, "A hacker learns the truth.", listOf("Action"), "1999-03-31", 136),
                TmdbServer.Title(949, "Heat", tv = false, "A thief and a detective.", listOf("Crime", "Drama"), "1995-12-15", 170),
            ),
        ).start()
        XtreamServer("u", "p", emptyList(), vod = movies).start().use { server ->
            tmdb.use {
                val activity = launch()
                // The client calls api.themoviedb.org; the interceptor sends those calls to the stand-in.
                val stub = tmdb.baseUrl.toHttpUrl()
                viewModel(activity.get()).tmdbClient = AndroidTmdbClient(
                    OkHttpClient.Builder().addInterceptor { chain ->
                        chain.proceed(chain.request().newBuilder().url(chain.request().url.newBuilder().scheme("http").host(stub.host).port(stub.port).build()).build())
                    }.build(),
                )
                addXtream(server.baseUrl)
                open("Settings", "Language")
                click("TMDB metadata enrichment")
                type("TMDB API key", "key1")
                viewModel(activity.get()).closeSettings()
                open("Movies", "Heat")
                for ((title, overview) in listOf("The Matrix" to "A hacker learns the truth.", "Heat" to "A thief and a detective.")) {
                    click(title)
                    open("Load TMDB info", overview)
                    capture("movie-$title")
                    click("Cancel")
                }
                click("Heat")
                click("Download")
                val dir = VodDownloadPaths.downloadDirectory(app)
                awaitThat("the movie is saved") { dir.listFiles().orEmpty().any { it.name.startsWith("Heat_") && it.length() > 0 } }
            }
        }
    }

    @Test
    fun theCatchUpPickerListsThePastProgrammesAndOnePlaysAsCatchUp() {
        val now = System.currentTimeMillis()
        val dayStart = now - now % (24 * 3_600_000L)
        val span = (now - dayStart) / 4
        val xmltvTime = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val programmes = listOf("Morning News", "Noon Talk", "Afternoon Film").mapIndexed { i, title ->
            "<programme start=\"${xmltvTime.format(Date(dayStart + i * span))}\" stop=\"${xmltvTime.format(Date(dayStart + (i + 1) * span))}\" channel=\"one\"><title>$title</title></programme>"
        }
        val epg = "<?xml version=\"1.0\"?><tv><channel id=\"one\"><display-name>Channel One</display-name></channel>${programmes.joinToString("")}</tv>"
        val m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" catchup-days=\"3\" catchup-source=\"http://127.0.0.1:1/one.m3u8?utc={utc}\" group-title=\"News\",Channel One\nhttp://127.0.0.1:1/one.m3u8\n"
        FileServer(mapOf("/list.m3u" to m3u, "/epg.xml" to epg)).start().use { files ->
            val activity = launch()
            addM3u(files.baseUrl + "/list.m3u", files.baseUrl + "/epg.xml")
            await("Channel One")
            val vm = viewModel(activity.get())
            awaitThat("the EPG loads") { vm.state.value.epgPrograms.size == 3 }
            click("Channel One")
            open("Archive", "Afternoon Film")
            assertTrue(text(), find("Morning News") != null && find("Noon Talk") != null)
            capture("catchup-picker")
            click("Noon Talk")
            awaitThat("the programme plays as catch-up") { vm.state.value.selectedChannel?.streamUrl?.contains("utc=") == true }
            assertEquals("http://127.0.0.1:1/one.m3u8?utc=${(dayStart + span) / 1000}", vm.state.value.selectedChannel!!.streamUrl)
        }
    }

    @Test
    fun aTwoPaneMultiviewIsSavedAsAPresetAndLoadedAgainAfterARestart() {
        FileServer(mapOf("/list.m3u" to twoChannels)).start().use { files ->
            var activity = launch()
            addM3u(files.baseUrl + "/list.m3u")
            await("Channel Two")
            open("Command palette", "Ações")
            click("Multi-view")
            await("Preset name")
            click("Add channel")
            click("Channel One")
            await("Preset name")
            click("Add channel")
            click("Channel Two")
            await("Preset name")
            assertEquals(listOf("Channel One", "Channel Two"), viewModel(activity.get()).state.value.extraMultiViewChannels.map { it.name })
            type("Preset name", "Evening")
            click("Save layout")
            await("Load: Evening")
            activity.pause().stop().destroy()
            settle()

            activity = launch()
            await("Channel Two")
            val vm = viewModel(activity.get())
            assertTrue(vm.state.value.extraMultiViewChannels.isEmpty())
            open("Command palette", "Ações")
            click("Multi-view")
            await("Load: Evening")
            click("Load: Evening")
            awaitThat("the preset's panes show") { vm.state.value.extraMultiViewChannels.map { it.name } == listOf("Channel One", "Channel Two") }
            capture("multiview")
        }
    }

    @Test
    fun twoFramesCapturedInThePlayerAreComparedFromTheGallery() {
        FileServer(mapOf("/list.m3u" to twoChannels)).start().use { files ->
            val activity = launch()
            addM3u(files.baseUrl + "/list.m3u")
            await("Channel One")
            click("Channel One")
            await("Capture frame")
            click("Capture frame")
            awaitThat("a frame is saved") { FrameGalleryHelper.listFrameFiles(app).size == 1 }
            Thread.sleep(20)
            click("Capture frame")
            awaitThat("two frames are saved") { FrameGalleryHelper.listFrameFiles(app).size == 2 }
            val frames = FrameGalleryHelper.listFrameFiles(app)
            viewModel(activity.get()).navigateBack()
            settle()
            open("Settings", "Language")
            click("Frame gallery")
            await(frames[0].name)
            click(frames[0].name)
            click(frames[1].name)
            await("Show difference")
            capture("frame-compare")
            assertEquals(frames[0].path to frames[1].path, viewModel(activity.get()).state.value.frameComparePaths)
        }
    }

    @Test
    fun withExternalPlayerSetToAskTheTunedStreamOpensInAnotherApp() {
        FileServer(mapOf("/list.m3u" to twoChannels)).start().use { files ->
            val activity = launch()
            addM3u(files.baseUrl + "/list.m3u")
            await("Channel Two")
            open("Settings", "Language")
            click("External player")
            await("External player Ask")
            viewModel(activity.get()).closeSettings()
            settle()
            click("Channel Two")
            await("Open externally")
            click("Open externally")
            val chooser = shadowOf(app).nextStartedActivity
            assertNotNull(chooser)
            val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1:1/two.m3u8", view.action to view.dataString)
        }
    }

    @Test
    fun aMovieCollectionOpensToItsMovies() {
        val movies = listOf(XtreamServer.Stream(11, "Rio Bravo", "Westerns"), XtreamServer.Stream(12, "Heat", "Crime"))
        XtreamServer("u", "p", emptyList(), vod = movies, vodParents = mapOf("Westerns" to "Classics")).start().use { server ->
            launch()
            addXtream(server.baseUrl)
            open("Movies", "Heat")
            click("Classics")
            awaitThat("the collection's movies alone") { find("Rio Bravo") != null && find("Heat") == null }
        }
    }
}
