/*
 * Drives the app's WorkManager workers end to end under Robolectric, against the real local store,
 * stub HTTP servers and the shadowed notification and widget managers. Each test seeds the store
 * with channel and EPG caches, reminders, rules or settings, runs one worker through the
 * ScreenDriver work helper, then checks the notifications, widget views, files or store rows it
 * left behind. startApp runs before every test, and stub servers run inside use blocks so they
 * close even when an assertion inside fails.
 */
package com.obnofen.app.work

import android.app.Notification
import android.appwidget.AppWidgetManager
import android.widget.TextView
import androidx.work.Data
import androidx.work.ListenableWorker
import com.obnofen.app.MainActivity
import com.obnofen.app.R
import com.obnofen.app.data.ChannelGroupsLoad
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.EpgKeywordAlertEntity
import com.obnofen.app.data.local.EpgReminderEntity
import com.obnofen.app.data.local.RecordingRepeatType
import com.obnofen.app.data.local.ScheduledRecordingEntity
import com.obnofen.app.data.local.SeriesLinkRuleEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.app.playback.StreamRecordingPaths
import com.obnofen.app.tv.TvDeepLinks
import com.obnofen.app.ui.ScreenDriver.app
import com.obnofen.app.ui.ScreenDriver.notifications
import com.obnofen.app.ui.ScreenDriver.startApp
import com.obnofen.app.ui.ScreenDriver.work
import com.obnofen.app.widget.EpgNowNextWidget
import com.obnofen.app.widget.FavoritesWidget
import com.obnofen.shared.dvr.RecordingSource
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.LiveStreamServer
import com.obnofen.stubs.Programme
import com.obnofen.stubs.StubServer
import com.obnofen.stubs.XtreamServer
import com.obnofen.stubs.xmltv
import java.io.File
import java.io.RandomAccessFile
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    /**
     * Read through a getter so it resolves after startApp has run in setUp, not when the test
     * instance is built.
     */
    private val store get() = app.localStore
    /**
     * One timestamp per test instance; every fixture time and the recording's elapsed-time check
     * are measured from it.
     */
    private val now = System.currentTimeMillis()
    /**
     * Only channel one carries an EPG id, so the guide fixtures attach programmes to it alone.
     */
    private val one = Channel("c1", "One", "News", "http://127.0.0.1:1/one.ts", epgId = "one.epg")
    private val two = Channel("c2", "Two", "Sport", "http://127.0.0.1:1/two.ts")

    @Before
    fun setUp() {
        startApp()
    }

    /**
     * Writes both fixture channels as the cached channel load of playlist p1, where the workers
     * look them up.
     */
    private suspend fun storeChannels() {
        val load = ChannelGroupsLoad(listOf(ChannelGroup("News", listOf(one)), ChannelGroup("Sport", listOf(two))))
        store.saveChannelCache("p1", ChannelCache.encodeChannelLoad(load), now)
    }

    @Test
    fun dueReminderPostsNotificationThatOpensMainActivityWithIt() = runBlocking {
        // Starts two minutes ahead, while r2 starts three hours ahead; only one notification is
        // expected, so r2 falls outside the window the worker notifies for.
        val startMs = now + 2 * 60_000L
        store.upsertEpgReminder(EpgReminderEntity("r1", "p1", "c1", "Evening News", startMs))
        store.upsertEpgReminder(EpgReminderEntity("r2", "p1", "c1", "Late Film", now + 3 * 3_600_000L))
        assertEquals(ListenableWorker.Result.success(), work(::EpgReminderWorker))
        // The single notification's content intent is unwrapped through the PendingIntent shadow
        // to check where a tap leads.
        val intent = shadowOf(notifications().single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals("r1", intent.getStringExtra(EpgReminderNotifier.EXTRA_REMINDER_ID))
        assertEquals(TvDeepLinks.reminderUri("p1", "c1", startMs), intent.data)
        assertEquals("the reminder closes after the settings' popup timeout", 15_000L, notifications().single().timeoutAfter)
        // After posting, the worker marks the reminder as notified in the store.
        assertTrue(store.getEpgReminders().first { it.id == "r1" }.notified)
    }

    @Test
    fun theWeeklyBackupAlsoWritesTheFullBackupToTheNetworkPath() = runBlocking {
        val nas = File(app.filesDir, "nas")
        store.savePlaylists(listOf(Playlist("p1", "Home", PlaylistType.M3U_URL, url = "http://127.0.0.1:1/list.m3u")))
        // The network path is padded with spaces, yet the file is expected in nas, so the worker
        // trims the setting before using it.
        store.setParitySettings(AppParitySettings(backupNetworkPath = " ${nas.path} ", backupAutoExportEnabled = true))
        assertEquals(ListenableWorker.Result.success(), work(::ProfileAutoBackupWorker))
        assertTrue(File(nas, ProfileAutoBackupWorker.BACKUP_FILE_NAME).readText().contains("Home"))
    }

    @Test
    fun keywordMatchNotifiesOnce() = runBlocking {
        storeChannels()
        // A lowercase keyword against the title City Derby, so matching ignores case.
        store.upsertEpgKeywordAlert(EpgKeywordAlertEntity("k1", "derby", createdAtMs = now))
        val programs = listOf(
            EpgProgram("one.epg", "City Derby", now + 3_600_000L, now + 7_200_000L),
            EpgProgram("one.epg", "Weather", now + 7_200_000L, now + 7_500_000L),
        )
        store.saveEpgCache("p1", ChannelCache.encodeEpg(programs), now)
        // Two runs over the same guide; one notification in total means a match already announced
        // is not reported again.
        work(::EpgKeywordScanWorker)
        work(::EpgKeywordScanWorker)
        assertEquals(listOf("City Derby"), notifications().map { it.extras.getString(Notification.EXTRA_TITLE) })
    }

    @Test
    fun widgetsShowNowNextAndFavorites() = runBlocking {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Both widgets are registered before any data exists; the workers fill in their views
        // later.
        val epgId = widgets.createWidget(EpgNowNextWidget::class.java, R.layout.epg_now_next_widget)
        val favId = widgets.createWidget(FavoritesWidget::class.java, R.layout.favorites_widget)
        storeChannels()
        store.saveEpgCache(
            "p1",
            ChannelCache.encodeEpg(
                listOf(
                    EpgProgram("one.epg", "Morning Show", now - 600_000L, now + 600_000L),
                    EpgProgram("one.epg", "Noon Report", now + 600_000L, now + 1_800_000L),
                ),
            ),
            now,
        )
        // The now/next widget is then expected to show channel One, the recent channel and the
        // only one with guide data.
        store.addRecentChannel("p1", "c1", "One")
        store.upsertFavorite("p1", "c1", "One")
        store.upsertFavorite("p1", "c2", "Two")
        work(::EpgNowNextWidgetWorker)
        work(::FavoritesWidgetWorker)
        // Reads one view's text from the widget's rendered layout; the !! fails the test if that
        // view is missing.
        fun text(widgetId: Int, id: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(id)!!.text.toString()
        assertEquals("One", text(epgId, R.id.channel_name))
        assertTrue(text(epgId, R.id.now_program).startsWith("Morning Show"))
        assertTrue(text(epgId, R.id.next_program).startsWith("Noon Report"))
        val rows = listOf(R.id.favorite_row_1, R.id.favorite_row_2, R.id.favorite_row_3).map { text(favId, it) }
        // The two favourites fill the first two rows in either order; the third row shows the
        // empty-slot string.
        assertEquals(setOf("One", "Two"), rows.take(2).toSet())
        assertEquals(app.getString(R.string.favorites_widget_empty_slot), rows[2])
    }

    @Test
    fun dvrCleanupDeletesOldestRecordingsOverTheCapAndNotifies() = runBlocking {
        store.setDvrAutoCleanupEnabled(true)
        store.setDvrAutoCleanupMaxGb(5)
        // Recordings live in the app's recording directory, created here in case it does not exist
        // yet.
        val dir = StreamRecordingPaths.recordingDirectory(app).apply { mkdirs() }
        // Sparse 2 GiB files: 6 GiB in all against a 5 GiB cap.
        val files = (1..3).map { i ->
            File(dir, "rec$i.ts").also { file ->
                RandomAccessFile(file, "rw").use { it.setLength(2L shl 30) }
                // Ages are 3, 2 and 1 hours for rec1, rec2 and rec3, so rec1 is the oldest.
                file.setLastModified(now - (4 - i) * 3_600_000L)
            }
        }
        assertEquals(ListenableWorker.Result.success(), work(::DvrCleanupWorker))
        // Deleting only rec1 brings 6 GiB down to 4 GiB, under the 5 GiB cap, so rec2 and rec3
        // survive.
        assertEquals(listOf(false, true, true), files.map { it.exists() })
        // One log entry for the one deletion; the notification text is the deletion string
        // formatted with a count of 1.
        assertEquals(1, store.getDvrCleanupLog().size)
        assertEquals(app.getString(R.string.settings_dvr_auto_cleanup_deleted, 1),
            notifications().single().extras.getString(Notification.EXTRA_TEXT))
        // Removes the surviving files once the checks are done.
        files.forEach { it.delete() }
    }

    @Test
    fun aTimedRecordingOfAnEndlessLiveStreamEndsOnTimeAndStandsInTheLibrary() = runBlocking {
        // The bytes the stub serves; the finished recording must be at least this long.
        val payload = ByteArray(4096) { 0x47 }
        // The stub keeps the stream open, so the worker has to stop on its own when endMs arrives.
        LiveStreamServer(mapOf("/live/one.ts" to payload)).start().use { server ->
            store.upsertScheduledRecording(
                ScheduledRecordingEntity(
                    "s1", "p1", "c1", "One", "${server.baseUrl}/live/one.ts", "Evening News",
                    startMs = now, endMs = now + 5_000L, repeatType = "NONE",
                    paddingBeforeMin = 0, paddingAfterMin = 0, createdAtMs = now,
                ),
            )
            // The worker finds its job by this id in its input data.
            val input = Data.Builder().putString(ScheduledRecordingWorker.KEY_RECORDING_ID, "s1").build()
            assertEquals(ListenableWorker.Result.success(), work(::ScheduledRecordingWorker, input))
        }
        val elapsed = System.currentTimeMillis() - now
        // A 5 second window with no padding means the run lasts at least 5 s; 15 s bounds any
        // overrun.
        assertTrue("ran for $elapsed ms", elapsed in 5_000L..15_000L)
        val recording = store.getRecordings().single()
        assertEquals(RecordingSource.SCHEDULED.name, recording.source)
        assertTrue(File(recording.filePath).length() >= payload.size)
        // A one-off recording (repeatType NONE) is removed from the schedule once it finishes.
        assertNull(store.getScheduledRecording("s1"))
    }

    @Test
    fun aRecordingOfAStreamThatCantBeReachedLeavesNoFile() = runBlocking {
        // An empty file map, so the requested stream path has nothing to serve.
        FileServer(emptyMap()).start().use { server ->
            store.upsertScheduledRecording(
                ScheduledRecordingEntity(
                    "s1", "p1", "c1", "One", "${server.baseUrl}/live/gone.ts", "Evening News",
                    startMs = now, endMs = now + 1_000L, repeatType = "NONE",
                    paddingBeforeMin = 0, paddingAfterMin = 0, createdAtMs = now,
                ),
            )
            work(::ScheduledRecordingWorker, Data.Builder().putString(ScheduledRecordingWorker.KEY_RECORDING_ID, "s1").build())
        }
        // The worker's result is not checked, only that no partial file or library entry remains.
        assertEquals(emptyList<String>(), StreamRecordingPaths.recordingDirectory(app).list().orEmpty().toList())
        assertTrue(store.getRecordings().isEmpty())
    }

    @Test
    fun aWeekdayRecordingMadeOnAFridayNextRunsOnMonday() {
        val zone = ZoneId.systemDefault()
        // Friday 18 December at 20:00 local time; now is set one hour after that start.
        val friday = LocalDateTime.of(2026, 12, 18, 20, 0).atZone(zone)
        val next = ScheduledRecordingWorker.nextStartMs(
            friday.toInstant().toEpochMilli(), RecordingRepeatType.WEEKDAYS, nowMs = friday.plusHours(1).toInstant().toEpochMilli(),
        )
        // The Monday after that Friday, at the same wall-clock time.
        val expected = friday.with(TemporalAdjusters.next(DayOfWeek.MONDAY)).toInstant().toEpochMilli()
        // Steps are fixed days, so a daylight-saving change over the weekend may shift the hour.
        assertEquals(DayOfWeek.MONDAY, java.time.Instant.ofEpochMilli(next).atZone(zone).dayOfWeek)
        assertTrue(kotlin.math.abs(next - expected) <= 3_600_000L)
    }

    @Test
    fun seriesRefreshNoticesNewEpisodes() = runBlocking {
        // Serves one series, id 7, with one season holding the given episodes and the given
        // last-modified marker.
        fun serve(vararg episodes: String, lastModified: String) =
            XtreamServer("u", "pw", live = emptyList(), series = listOf(XtreamServer.Series(7, "Harbour Tales", "Drama", mapOf(1 to episodes.toList()), lastModified))).start()
        // Points playlist x1 at the given server and runs one refresh, which must succeed.
        suspend fun refresh(server: StubServer) {
            store.savePlaylists(listOf(Playlist("x1", "Xtream", PlaylistType.XTREAM, server = server.baseUrl, username = "u", password = "pw")))
            assertEquals(ListenableWorker.Result.success(), work(::SeriesRefreshWorker))
        }
        // The first run only records what it saw; the second counts the episodes without announcing them.
        serve("Arrival", lastModified = "1").use { refresh(it); refresh(it) }
        assertEquals(0, notifications().size)
        // The snapshot is keyed by playlist id, then by series id as a string.
        assertEquals(1, store.getSeriesSnapshot("x1")!!["7"]!!.episodeCount)
        // A new last-modified value with a second episode yields exactly one notification naming
        // the series.
        serve("Arrival", "Storm", lastModified = "2").use { refresh(it) }
        assertEquals(app.getString(R.string.series_refresh_notification_body, "Harbour Tales"),
            notifications().single().extras.getString(Notification.EXTRA_TEXT))
        assertEquals(2, store.getSeriesSnapshot("x1")!!["7"]!!.episodeCount)
    }

    @Test
    fun epgRefreshLoadsTheGuideAndSeriesLinkSchedulesMatchingProgrammes() = runBlocking {
        // Two programmes contain the rule's title text; Weather does not.
        val guide = listOf(
            Programme("one.epg", "Harbour Tales S01E03", now + 3_600_000L, now + 5_400_000L),
            Programme("one.epg", "Weather", now + 5_400_000L, now + 6_000_000L),
            Programme("one.epg", "Harbour Tales S01E04", now + 86_400_000L, now + 88_200_000L),
        )
        // Only the guide is served; the channels come from the cache that storeChannels writes.
        FileServer(mapOf("/guide.xml" to xmltv(guide))).start().use { server ->
            store.savePlaylists(listOf(Playlist("p1", "Home", PlaylistType.M3U_URL, url = "${server.baseUrl}/list.m3u", epgUrl = "${server.baseUrl}/guide.xml")))
            storeChannels()
            assertEquals(ListenableWorker.Result.success(), work(::EpgRefreshWorker))
        }
        assertEquals(3, ChannelCache.decodeEpg(store.getEpgCache("p1")!!.jsonPayload).size)
        store.upsertSeriesLinkRule(SeriesLinkRuleEntity("rule1", "p1", "c1", "One", "Harbour Tales", 1, 2, true, now))
        // Two scans still leave exactly two recordings, so a scan does not schedule a programme
        // again.
        work(::SeriesLinkScanWorker)
        work(::SeriesLinkScanWorker)
        val scheduled = store.getScheduledRecordings().sortedBy { it.startMs }
        assertEquals(listOf("Harbour Tales S01E03", "Harbour Tales S01E04"), scheduled.map { it.title })
        // Each recording links back to the rule and takes the stream URL of the cached channel c1.
        assertTrue(scheduled.all { it.seriesLinkRuleId == "rule1" && it.streamUrl == one.streamUrl })
    }
}
