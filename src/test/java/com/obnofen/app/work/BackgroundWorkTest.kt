package com.obnofen.app.work

import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.TextView
import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.common.util.concurrent.Futures
import com.obnofen.app.MainActivity
import com.obnofen.app.ObnofenApp
import com.obnofen.app.R
import com.obnofen.app.data.ChannelGroupsLoad
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.EpgKeywordAlertEntity
import com.obnofen.app.data.local.EpgReminderEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.data.local.ScheduledRecordingEntity
import com.obnofen.app.data.local.SeriesLinkRuleEntity
import com.obnofen.app.data.model.EpgProgram
import com.obnofen.app.data.model.Playlist
import com.obnofen.app.data.model.PlaylistType
import com.obnofen.shared.settings.AppParitySettings
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.Programme
import com.obnofen.stubs.XtreamServer
import com.obnofen.stubs.xmltv
import com.obnofen.app.playback.StreamRecordingPaths
import com.obnofen.app.tv.TvDeepLinks
import com.obnofen.app.widget.EpgNowNextWidget
import com.obnofen.app.widget.FavoritesWidget
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    private val app = RuntimeEnvironment.getApplication() as ObnofenApp
    private val store get() = app.localStore
    private val now = System.currentTimeMillis()
    private val one = Channel("c1", "One", "News", "http://127.0.0.1:1/one.ts", epgId = "one.epg")
    private val two = Channel("c2", "Two", "Sport", "http://127.0.0.1:1/two.ts")

    @Before
    fun setUp() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
    }

    /** Runs the worker once with the parameters WorkManager would give it, letting the main looper run meanwhile. */
    private fun work(
        create: (Context, WorkerParameters) -> ListenableWorker,
        input: Data = Data.EMPTY,
    ): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> Futures.immediateFuture(null) }, { _, _, _ -> Futures.immediateFuture(null) },
        )
        val future = create(app, params).startWork()
        while (!future.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return future.get()
    }

    private fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private suspend fun storeChannels() {
        val load = ChannelGroupsLoad(listOf(ChannelGroup("News", listOf(one)), ChannelGroup("Sport", listOf(two))))
        store.saveChannelCache("p1", ChannelCache.encodeChannelLoad(load), now)
    }

    @Test
    fun dueReminderPostsNotificationThatOpensMainActivityWithIt() = runBlocking {
        val startMs = now + 2 * 60_000L
        store.upsertEpgReminder(EpgReminderEntity("r1", "p1", "c1", "Evening News", startMs))
        store.upsertEpgReminder(EpgReminderEntity("r2", "p1", "c1", "Late Film", now + 3 * 3_600_000L))
        assertEquals(ListenableWorker.Result.success(), work(::EpgReminderWorker))
        val intent = shadowOf(notifications().single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertEquals("r1", intent.getStringExtra(EpgReminderNotifier.EXTRA_REMINDER_ID))
        assertEquals(TvDeepLinks.reminderUri("p1", "c1", startMs), intent.data)
        assertEquals("the reminder closes after the settings' popup timeout", 15_000L, notifications().single().timeoutAfter)
        assertTrue(store.getEpgReminders().first { it.id == "r1" }.notified)
    }

    @Test
    fun theWeeklyBackupAlsoWritesTheFullBackupToTheNetworkPath() = runBlocking {
        val nas = File(app.filesDir, "nas")
        store.savePlaylists(listOf(Playlist("p1", "Home", PlaylistType.M3U_URL, url = "http://127.0.0.1:1/list.m3u")))
        store.setParitySettings(AppParitySettings(backupNetworkPath = " ${nas.path} ", backupAutoExportEnabled = true))
        assertEquals(ListenableWorker.Result.success(), work(::ProfileAutoBackupWorker))
        assertTrue(File(nas, ProfileAutoBackupWorker.BACKUP_FILE_NAME).readText().contains("Home"))
    }

    @Test
    fun keywordMatchNotifiesOnce() = runBlocking {
        storeChannels()
        store.upsertEpgKeywordAlert(EpgKeywordAlertEntity("k1", "derby", createdAtMs = now))
        val programs = listOf(
            EpgProgram("one.epg", "City Derby", now + 3_600_000L, now + 7_200_000L),
            EpgProgram("one.epg", "Weather", now + 7_200_000L, now + 7_500_000L),
        )
        store.saveEpgCache("p1", ChannelCache.encodeEpg(programs), now)
        work(::EpgKeywordScanWorker)
        work(::EpgKeywordScanWorker)
        assertEquals(listOf("City Derby"), notifications().map { it.extras.getString(Notification.EXTRA_TITLE) })
    }

    @Test
    fun widgetsShowNowNextAndFavorites() = runBlocking {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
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
        store.addRecentChannel("p1", "c1", "One")
        store.upsertFavorite("p1", "c1", "One")
        store.upsertFavorite("p1", "c2", "Two")
        work(::EpgNowNextWidgetWorker)
        work(::FavoritesWidgetWorker)
        fun text(widgetId: Int, id: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(id)!!.text.toString()
        assertEquals("One", text(epgId, R.id.channel_name))
        assertTrue(text(epgId, R.id.now_program).startsWith("Morning Show"))
        assertTrue(text(epgId, R.id.next_program).startsWith("Noon Report"))
        val rows = listOf(R.id.favorite_row_1, R.id.favorite_row_2, R.id.favorite_row_3).map { text(favId, it) }
        assertEquals(setOf("One", "Two"), rows.take(2).toSet())
        assertEquals(app.getString(R.string.favorites_widget_empty_slot), rows[2])
    }

    @Test
    fun dvrCleanupDeletesOldestRecordingsOverTheCapAndNotifies() = runBlocking {
        store.setDvrAutoCleanupEnabled(true)
        store.setDvrAutoCleanupMaxGb(5)
        val dir = StreamRecordingPaths.recordingDirectory(app).apply { mkdirs() }
        // Sparse 2 GiB files: 6 GiB in all against a 5 GiB cap.
        val files = (1..3).map { i ->
            File(dir, "rec$i.ts").also { file ->
                RandomAccessFile(file, "rw").use { it.setLength(2L shl 30) }
                file.setLastModified(now - (4 - i) * 3_600_000L)
            }
        }
        assertEquals(ListenableWorker.Result.success(), work(::DvrCleanupWorker))
        assertEquals(listOf(false, true, true), files.map { it.exists() })
        assertEquals(1, store.getDvrCleanupLog().size)
        assertEquals(app.getString(R.string.settings_dvr_auto_cleanup_deleted, 1),
            notifications().single().extras.getString(Notification.EXTRA_TEXT))
        files.forEach { it.delete() }
    }

    @Test
    fun scheduledRecordingRecordsTheStreamToAFile() = runBlocking {
        FileServer(mapOf("/live/one.ts" to "TS-PAYLOAD")).start().use { server ->
            store.upsertScheduledRecording(
                ScheduledRecordingEntity(
                    "s1", "p1", "c1", "One", "${server.baseUrl}/live/one.ts", "Evening News",
                    startMs = now, endMs = now + 5_000L, repeatType = "NONE",
                    paddingBeforeMin = 0, paddingAfterMin = 0, createdAtMs = now,
                ),
            )
            val input = Data.Builder().putString(ScheduledRecordingWorker.KEY_RECORDING_ID, "s1").build()
            assertEquals(ListenableWorker.Result.success(), work(::ScheduledRecordingWorker, input))
        }
        val recording = store.getRecordings().single()
        assertEquals("TS-PAYLOAD", File(recording.filePath).readText())
        assertEquals(null, store.getScheduledRecording("s1"))
    }

    @Test
    fun seriesRefreshNoticesNewEpisodes() = runBlocking {
        val series = XtreamServer.Series(7, "Harbour Tales", "Drama", mapOf(1 to listOf("Arrival", "Storm")))
        XtreamServer("u", "pw", live = emptyList(), series = listOf(series)).start().use { server ->
            store.savePlaylists(listOf(Playlist("x1", "Xtream", PlaylistType.XTREAM, server = server.baseUrl, username = "u", password = "pw")))
            // The first run only records what it saw; the second counts the episodes and announces them.
            work(::SeriesRefreshWorker)
            assertEquals(0, notifications().size)
            assertEquals(ListenableWorker.Result.success(), work(::SeriesRefreshWorker))
        }
        assertEquals(app.getString(R.string.series_refresh_notification_body, "Harbour Tales"),
            notifications().single().extras.getString(Notification.EXTRA_TEXT))
        assertEquals(2, store.getSeriesSnapshot("x1")!!["7"]!!.episodeCount)
    }

    @Test
    fun epgRefreshLoadsTheGuideAndSeriesLinkSchedulesMatchingProgrammes() = runBlocking {
        val guide = listOf(
            Programme("one.epg", "Harbour Tales S01E03", now + 3_600_000L, now + 5_400_000L),
            Programme("one.epg", "Weather", now + 5_400_000L, now + 6_000_000L),
            Programme("one.epg", "Harbour Tales S01E04", now + 86_400_000L, now + 88_200_000L),
        )
        FileServer(mapOf("/guide.xml" to xmltv(guide))).start().use { server ->
            store.savePlaylists(listOf(Playlist("p1", "Home", PlaylistType.M3U_URL, url = "${server.baseUrl}/list.m3u", epgUrl = "${server.baseUrl}/guide.xml")))
            storeChannels()
            assertEquals(ListenableWorker.Result.success(), work(::EpgRefreshWorker))
        }
        assertEquals(3, ChannelCache.decodeEpg(store.getEpgCache("p1")!!.jsonPayload).size)
        store.upsertSeriesLinkRule(SeriesLinkRuleEntity("rule1", "p1", "c1", "One", "Harbour Tales", 1, 2, true, now))
        work(::SeriesLinkScanWorker)
        work(::SeriesLinkScanWorker)
        val scheduled = store.getScheduledRecordings().sortedBy { it.startMs }
        assertEquals(listOf("Harbour Tales S01E03", "Harbour Tales S01E04"), scheduled.map { it.title })
        assertTrue(scheduled.all { it.seriesLinkRuleId == "rule1" && it.streamUrl == one.streamUrl })
    }
}
