/*
 * Runs one scheduled recording as a foreground WorkManager job. It loads the scheduled entry by id
 * from the local store, waits until the padded start, and records the stream for whatever is left
 * of the padded window. It then stores a completed recording, unless one already exists for that
 * file path. After that it either deletes a one-off entry and cancels its work, or replaces a
 * repeating entry with a copy moved to its next occurrence and schedules that copy.
 */
package com.obnofen.app.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.obnofen.app.ObnofenApp
import com.obnofen.app.R
import com.obnofen.app.data.local.RecordingRepeatType
import com.obnofen.app.data.local.ScheduledRecordingEntity
import com.obnofen.app.data.model.Channel
import com.obnofen.app.playback.DvrRecordingHelper
import com.obnofen.app.playback.StreamRecorder
import com.obnofen.shared.dvr.RecordingSource
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.delay

/**
 * WorkManager job for a scheduled/repeating recording.
 * Waits until startMs (minus pre-padding), records until endMs (plus post-padding),
 * then schedules the next occurrence if the recording repeats.
 */
class ScheduledRecordingWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // A missing id or a non-app context fails the work. An entry that is no longer in the
        // store ends with success and records nothing.
        val recordingId = inputData.getString(KEY_RECORDING_ID) ?: return Result.failure()
        val app = applicationContext as? ObnofenApp ?: return Result.failure()
        val store = app.localStore
        val scheduled = store.getScheduledRecording(recordingId) ?: return Result.success()

        // Foreground is requested before the possibly long delay, so the notification covers both
        // the wait and the recording.
        setForeground(createForegroundInfo(scheduled.title))

        // For example, startMs at 20:00 with paddingBeforeMin 5 gives 19:55. If that moment has
        // already passed, the delay is skipped and recording begins at once.
        val startWithPad = scheduled.startMs - scheduled.paddingBeforeMin * 60_000L
        val delayMs = startWithPad - System.currentTimeMillis()
        if (delayMs > 0) delay(delayMs)

        val endWithPad = scheduled.endMs + scheduled.paddingAfterMin * 60_000L
        // The duration is measured from now rather than from the start, so a late start shortens
        // the recording. For example, an end of 21:00 plus 10 minutes of padding, reached at
        // 20:00, gives 70 minutes. The one-second floor still records briefly if the job wakes
        // after the padded end.
        val durationMs = (endWithPad - System.currentTimeMillis()).coerceAtLeast(1000L)

        val recorder = StreamRecorder(applicationContext)
        val channel = Channel(
            scheduled.channelId,
            scheduled.channelName,
            "",
            scheduled.streamUrl,
        )
        // A blank folder setting is turned into null before it is passed to the recorder.
        val folderUri = store.getParitySettings().recordingFolderUri.ifBlank { null }
        // This is captured before recordBlocking runs, so it marks when recording began.
        val startedAtMs = System.currentTimeMillis()
        val path = recorder.recordBlocking(
            channel = channel,
            durationMs = durationMs,
            folderUri = folderUri,
        )
        // Looking up the path first avoids storing a second recording for the same file.
        if (!path.isNullOrBlank() && store.getRecordingByPath(path) == null) {
            // Entries with a series-link rule id are tagged SERIES_LINK; all others are tagged
            // SCHEDULED.
            val entity = DvrRecordingHelper.buildCompletedRecording(
                filePath = path,
                channel = channel,
                playlistId = scheduled.playlistId,
                title = scheduled.title,
                program = null,
                source = if (scheduled.seriesLinkRuleId.isNullOrBlank()) {
                    RecordingSource.SCHEDULED
                } else {
                    RecordingSource.SERIES_LINK
                },
                scheduledRecordingId = scheduled.id,
                seriesLinkRuleId = scheduled.seriesLinkRuleId,
                startedAtMs = startedAtMs,
            )
            store.upsertRecording(entity)
        }

        // This runs even when no file was produced, so a repeating schedule still advances.
        scheduleRepeatIfNeeded(app, scheduled)
        return Result.success()
    }

    private suspend fun scheduleRepeatIfNeeded(
        app: ObnofenApp,
        scheduled: ScheduledRecordingEntity,
    ) {
        // An unrecognised repeatType string falls back to NONE, so the entry is treated as one-off
        // and removed.
        val repeatType = runCatching {
            RecordingRepeatType.valueOf(scheduled.repeatType)
        }.getOrDefault(RecordingRepeatType.NONE)
        if (repeatType == RecordingRepeatType.NONE) {
            app.localStore.deleteScheduledRecording(scheduled.id)
            WorkScheduler.cancelScheduledRecording(applicationContext, scheduled.id)
            return
        }
        // The next occurrence keeps the original window length, and copy carries over the padding
        // and channel fields.
        val durationMs = scheduled.endMs - scheduled.startMs
        val nextStart = nextStartMs(scheduled.startMs, repeatType)
        // A fresh random id gives the next occurrence its own store entry and its own work.
        val next = scheduled.copy(
            id = UUID.randomUUID().toString(),
            startMs = nextStart,
            endMs = nextStart + durationMs,
            createdAtMs = System.currentTimeMillis(),
        )
        app.localStore.deleteScheduledRecording(scheduled.id)
        app.localStore.upsertScheduledRecording(next)
        WorkScheduler.scheduleRecording(applicationContext, next)
    }

    private fun createForegroundInfo(title: String): ForegroundInfo {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                applicationContext.getString(R.string.dvr_notification_channel),
                NotificationManager.IMPORTANCE_LOW,
            )
            applicationContext.getSystemService(NotificationManager::class.java)
                ?.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(applicationContext.getString(R.string.dvr_recording_title))
            .setContentText(title)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setOngoing(true)
            .build()
        // From Android Q onward the media-playback foreground type is passed; older versions use
        // the constructor without a type.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        const val KEY_RECORDING_ID = "recording_id"
        const val WORK_NAME_PREFIX = "dvr_recording_"
        private const val CHANNEL_ID = "obnofen_dvr"
        private const val NOTIFICATION_ID = 2101

        fun nextStartMs(
            startMs: Long,
            repeat: RecordingRepeatType,
            nowMs: Long = System.currentTimeMillis(),
        ): Long {
            // Example with DAILY: startMs one day before nowMs first steps to nowMs, which is
            // still not after now, and then to nowMs plus one day.
            if (repeat == RecordingRepeatType.NONE) return startMs
            var candidate = startMs
            val step = when (repeat) {
                RecordingRepeatType.NONE -> 0L
                RecordingRepeatType.DAILY, RecordingRepeatType.WEEKDAYS -> 24 * 60 * 60_000L
                RecordingRepeatType.WEEKLY -> 7 * 24 * 60 * 60_000L
            }
            // Stops at the first candidate strictly after nowMs, so a start equal to now moves
            // forward by one step.
            // WEEKDAYS also steps past a Saturday or Sunday candidate.
            while (candidate <= nowMs || repeat == RecordingRepeatType.WEEKDAYS &&
                Calendar.getInstance().apply { timeInMillis = candidate }.get(Calendar.DAY_OF_WEEK) in
                listOf(Calendar.SATURDAY, Calendar.SUNDAY)
            ) {
                candidate += step
            }
            return candidate
        }
    }
}
