/*
 * Enqueues and cancels the app's background jobs through WorkManager, each under a fixed unique
 * name, so repeated calls replace, update or keep the existing job instead of adding copies.
 * Periodic jobs go through enqueueUniquePeriodicWork and one-time jobs through enqueueUniqueWork.
 * Each cancel method must pass the same name its schedule method used, because the names are
 * string literals repeated in both places. Some jobs require a connected network and the rest have
 * no constraints. Recordings are keyed by their own id, with a start delay worked out from the
 * recording's times.
 */
package com.obnofen.app.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.obnofen.app.data.local.ScheduledRecordingEntity
import java.util.concurrent.TimeUnit

object WorkScheduler {

    /**
     * Interval in hours that schedulePeriodicEpgRefresh uses when the caller passes none.
     */
    const val DEFAULT_INTERVAL_HOURS = 6L

    /** EPG güncellemeleri için arka plan periyodik kuyruğu. */
    fun schedulePeriodicEpgRefresh(context: Context, intervalHours: Long = DEFAULT_INTERVAL_HOURS) {
        // With CONNECTED the refresh waits until some network is available and does not run
        // offline.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = PeriodicWorkRequestBuilder<EpgRefreshWorker>(
            intervalHours,
            TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .build()
        // UPDATE keeps an already enqueued job but applies the new request to it, so calling again
        // with another interval changes the schedule without adding a second job.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "epg_background_refresh",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }

    /** EPG otomatik yenilemeyi iptal eder. */
    fun cancelEpgRefresh(context: Context) {
        // Cancels only the periodic job. An on-demand refresh queued under "epg_panel_refresh" is
        // not affected.
        WorkManager.getInstance(context).cancelUniqueWork("epg_background_refresh")
    }

    /** Anında EPG yenileme isteği. */
    fun scheduleImmediateEpgRefresh(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = OneTimeWorkRequestBuilder<EpgRefreshWorker>()
            .setConstraints(constraints)
            .build()
        // The name differs from the periodic job's, so an on-demand refresh runs alongside the
        // schedule. REPLACE cancels an earlier pending or running panel refresh and starts this
        // one.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "epg_panel_refresh",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    /** TV ana ekran senkronu. */
    fun scheduleTvHomeSync(context: Context) {
        // There are no constraints, so the sync can run without a network.
        val request = OneTimeWorkRequestBuilder<TvHomeSyncWorker>().build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            TvHomeSyncWorker.WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    /** EPG yaklaşan program hatırlatıcıları (15 dk aralıkla). */
    fun scheduleEpgReminders(context: Context) {
        // Fifteen minutes is WorkManager's minimum periodic interval.
        val request = PeriodicWorkRequestBuilder<EpgReminderWorker>(
            15, TimeUnit.MINUTES
        ).build()
        // KEEP leaves an existing job as it is and drops the new request, so calling this at every
        // start does not reset the 15 minute cycle.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "epg_reminder_check",
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }

    fun cancelEpgReminders(context: Context) {
        // Must match the name used in scheduleEpgReminders.
        WorkManager.getInstance(context).cancelUniqueWork("epg_reminder_check")
    }

    /** EPG anahtar kelime taraması (15 dk aralıkla). */
    fun scheduleEpgKeywordScan(context: Context) {
        val request = PeriodicWorkRequestBuilder<EpgKeywordScanWorker>(
            15, TimeUnit.MINUTES
        ).build()
        // KEEP, as with the reminders, so repeated calls keep the first schedule.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "epg_keyword_scan",
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }

    fun cancelEpgKeywordScan(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork("epg_keyword_scan")
    }

    fun scheduleFavoritesWidgetUpdate(context: Context) {
        val request = OneTimeWorkRequestBuilder<FavoritesWidgetWorker>().build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "favorites_widget_update",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    fun scheduleEpgWidgetRefresh(context: Context) {
        // The periodic and one-time widget jobs use different names, so a one-off update never
        // cancels the periodic job.
        val request = PeriodicWorkRequestBuilder<EpgNowNextWidgetWorker>(
            15,
            TimeUnit.MINUTES
        ).build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "epg_now_next_widget_periodic",
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }

    fun scheduleEpgWidgetUpdate(context: Context) {
        val request = OneTimeWorkRequestBuilder<EpgNowNextWidgetWorker>().build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "epg_now_next_widget_update",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    /** Dizi yenilemesi (günlük). */
    fun scheduleSeriesRefresh(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // Runs once a day and only when a network is connected.
        val request = PeriodicWorkRequestBuilder<SeriesRefreshWorker>(1, TimeUnit.DAYS)
            .setConstraints(constraints)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "series_background_refresh",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }

    fun cancelSeriesRefresh(context: Context) {
        // Must match the name used in scheduleSeriesRefresh.
        WorkManager.getInstance(context).cancelUniqueWork("series_background_refresh")
    }

    /** Planlanmış DVR kaydı — başlangıçtan, öncesi payı kadar erken çalışır. */
    fun scheduleRecording(context: Context, recording: ScheduledRecordingEntity) {
        // The work should start paddingBeforeMin minutes before startMs. For example, with a start
        // 10 minutes from now and a padding of 5 minutes, the delay is 600000 − 300000 = 300000
        // ms. The delay is negative once that earlier time has passed.
        val startDelay = (recording.startMs - recording.paddingBeforeMin * 60_000L) -
            System.currentTimeMillis()
        // coerceAtLeast(0) makes a late recording run at once instead of getting a negative delay.
        // The recording's id goes in as input data under "recording_id".
        val request = OneTimeWorkRequestBuilder<ScheduledRecordingWorker>()
            .setInitialDelay(startDelay.coerceAtLeast(0L), TimeUnit.MILLISECONDS)
            .setInputData(workDataOf("recording_id" to recording.id))
            .build()
        // The id is part of the name, so each recording has its own job. Rescheduling the same id
        // replaces only that recording's work.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "dvr_recording_${recording.id}",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    fun cancelScheduledRecording(context: Context, recordingId: String) {
        // Builds the same name as scheduleRecording. An id that was never scheduled cancels
        // nothing.
        WorkManager.getInstance(context).cancelUniqueWork("dvr_recording_$recordingId")
    }

    fun scheduleSeriesLinkScan(context: Context) {
        val request = OneTimeWorkRequestBuilder<SeriesLinkScanWorker>().build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            "series_link_scan",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    /** Günlük playlist diff senkronu. */
    fun schedulePlaylistDiffSync(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // Runs daily with the network constraint. UPDATE applies a new request to an existing job
        // instead of adding another.
        val request = PeriodicWorkRequestBuilder<PlaylistDiffSyncWorker>(1, TimeUnit.DAYS)
            .setConstraints(constraints)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "playlist_diff_auto_sync",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }

    fun cancelPlaylistDiffSync(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork("playlist_diff_auto_sync")
    }

    /** Haftalık profil yedeği. */
    fun scheduleProfileAutoBackup(context: Context) {
        // Runs every seven days with no constraints. UPDATE reuses the existing job.
        val request = PeriodicWorkRequestBuilder<ProfileAutoBackupWorker>(7, TimeUnit.DAYS)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "profile_auto_backup",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }

    fun cancelProfileAutoBackup(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork("profile_auto_backup")
    }

    fun scheduleDvrCleanup(context: Context) {
        val request = PeriodicWorkRequestBuilder<DvrCleanupWorker>(1, TimeUnit.DAYS)
            .build()
        // Daily cleanup with no constraints, keyed to the name that cancelDvrCleanup uses.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "dvr_auto_cleanup",
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }

    fun cancelDvrCleanup(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork("dvr_auto_cleanup")
    }
}
