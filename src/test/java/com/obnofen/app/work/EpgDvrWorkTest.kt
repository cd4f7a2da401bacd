package com.obnofen.app.work

import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.common.util.concurrent.Futures
import com.obnofen.app.ObnofenApp
import com.obnofen.app.R
import com.obnofen.app.data.ChannelGroupsLoad
import com.obnofen.app.data.local.ChannelCache
import com.obnofen.app.data.local.EpgReminderEntity
import com.obnofen.app.data.local.RecordingEntity
import com.obnofen.app.data.local.RecordingRepeatType
import com.obnofen.app.data.local.ScheduledRecordingEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.data.model.ChannelGroup
import com.obnofen.app.playback.StreamRecordingPaths
import com.obnofen.app.widget.EpgNowNextWidget
import com.obnofen.shared.dvr.RecordingSource
import com.obnofen.stubs.FileServer
import com.obnofen.stubs.LiveStreamServer
import java.io.File
import java.io.RandomAccessFile
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The EPG and DVR workers as WorkManager runs them: recordings, reminders, the now/next widget, DVR cleanup. */
@RunWith(RobolectricTestRunner::class)
class EpgDvrWorkTest {
    private val app = RuntimeEnvironment.getApplication() as ObnofenApp
    private val store get() = app.localStore
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
    }

    private fun work(create: (Context, WorkerParameters) -> ListenableWorker, input: Data = Data.EMPTY): ListenableWorker.Result {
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

    @Test
    fun aTimedRecordingOfAnEndlessLiveStreamEndsOnTimeAndStandsInTheLibrary() = runBlocking {
        val payload = ByteArray(4096) { 0x47 }
        LiveStreamServer(mapOf("/live/one.ts" to payload)).start().use { server ->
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
        val elapsed = System.currentTimeMillis() - now
        assertTrue("ran for $elapsed ms", elapsed in 5_000L..15_000L)
        val recording = store.getRecordings().single()
        assertEquals(RecordingSource.SCHEDULED.name, recording.source)
        assertTrue(File(recording.filePath).length() >= payload.size)
        assertNull(store.getScheduledRecording("s1"))
    }

    @Test
    fun aWeekdayRecordingMadeOnAFridayNextRunsOnMonday() {
        val zone = ZoneId.systemDefault()
        val friday = LocalDateTime.of(2026, 12, 18, 20, 0).atZone(zone)
        val next = ScheduledRecordingWorker.nextStartMs(
            friday.toInstant().toEpochMilli(), RecordingRepeatType.WEEKDAYS, nowMs = friday.plusHours(1).toInstant().toEpochMilli(),
        )
        val expected = friday.with(TemporalAdjusters.next(DayOfWeek.MONDAY)).toInstant().toEpochMilli()
        // Steps are fixed days, so a daylight-saving change over the weekend may shift the hour.
        assertEquals(DayOfWeek.MONDAY, java.time.Instant.ofEpochMilli(next).atZone(zone).dayOfWeek)
        assertTrue(kotlin.math.abs(next - expected) <= 3_600_000L)
    }

    @Test
    fun remindersThreeAndTenMinutesAheadAreEachShownOnce() = runBlocking {
        store.upsertEpgReminder(EpgReminderEntity("r3", "p1", "c1", "Quiz", now + 3 * 60_000L))
        store.upsertEpgReminder(EpgReminderEntity("r10", "p1", "c1", "Film", now + 10 * 60_000L))
        work(::EpgReminderWorker)
        work(::EpgReminderWorker)
        assertEquals(listOf("Film", "Quiz"), notifications().mapNotNull { it.extras.getString(Notification.EXTRA_TITLE) }.sorted())
    }

    @Test
    fun theNowNextWidgetShowsTheLastChannelWatched() = runBlocking {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(EpgNowNextWidget::class.java, R.layout.epg_now_next_widget)
        val load = ChannelGroupsLoad(listOf(ChannelGroup("News", listOf(Channel("c1", "One", "News", "u1"), Channel("c2", "Two", "News", "u2")))))
        store.saveChannelCache("p1", ChannelCache.encodeChannelLoad(load), now)
        store.addRecentChannel("p1", "c1", "One")
        Thread.sleep(20)
        store.addRecentChannel("p1", "c2", "Two")
        work(::EpgNowNextWidgetWorker)
        assertEquals("Two", widgets.getViewFor(widgetId).findViewById<TextView>(R.id.channel_name)!!.text.toString())
    }

    @Test
    fun dvrCleanupRemovesTheFileAndItsLibraryRow() = runBlocking {
        store.setDvrAutoCleanupEnabled(true)
        store.setDvrAutoCleanupMaxGb(5)
        val dir = StreamRecordingPaths.recordingDirectory(app).apply { mkdirs() }
        val files = (1..3).map { i ->
            File(dir, "rec$i.ts").also { file ->
                RandomAccessFile(file, "rw").use { it.setLength(2L shl 30) }
                file.setLastModified(now - (4 - i) * 3_600_000L)
                store.upsertRecording(
                    RecordingEntity(
                        "rec$i", "p1", "c1", "One", "Show $i", null, null, file.absolutePath, 2L shl 30, 0L, null, 0L,
                        "COMPLETED", RecordingSource.MANUAL.name, null, null, now, now,
                    ),
                )
            }
        }
        assertEquals(ListenableWorker.Result.success(), work(::DvrCleanupWorker))
        assertEquals(listOf(false, true, true), files.map { it.exists() })
        assertEquals(listOf("rec2", "rec3"), store.getRecordings().map { it.id }.sorted())
        files.forEach { it.delete() }
    }

    @Test
    fun aRecordingOfAStreamThatCantBeReachedLeavesNoFile() = runBlocking {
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
        assertEquals(emptyList<String>(), StreamRecordingPaths.recordingDirectory(app).list().orEmpty().toList())
        assertTrue(store.getRecordings().isEmpty())
    }
}
