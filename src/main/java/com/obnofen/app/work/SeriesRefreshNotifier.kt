/*
 * Posts a notification when a series gets new episodes, made like PlaylistSyncNotifier. The id comes from the
 * playlist and series, so a later refresh of the same series replaces it; the tap opens MainActivity with both
 * ids in extras.
 */
package com.obnofen.app.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obnofen.app.MainActivity
import com.obnofen.app.R

/**
 * Holds no state of its own: every call takes the notification service and strings from the
 * context it is given.
 */
object SeriesRefreshNotifier {
    /**
     * ensureChannel registers this id and the builder in showNewEpisodes posts on it, so both must
     * use this one value.
     */
    const val CHANNEL_ID = "series_refresh"

    /**
     * Returns early below Android O, where channels do not exist, when the notification service
     * cannot be obtained, and when a channel with this id is already registered; an existing
     * channel is left as it is, so repeated calls change nothing.
     */
    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.series_refresh_channel),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = context.getString(R.string.series_refresh_channel_desc)
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Only the app-wide notification switch is read here; a single channel the user turned off is
     * not checked.
     */
    fun canNotify(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun showNewEpisodes(context: Context, playlistId: String, seriesId: String, seriesName: String) {
        // On Android O and later the channel must exist before posting, so it is ensured on every
        // call; when notifications are off, nothing is built or posted.
        ensureChannel(context)
        if (!canNotify(context)) return
        // The "|" keeps pairs such as "a" + "bc" and "ab" + "c" apart, unless an id itself
        // contains "|"; the same pair always hashes to the same Int, which is what lets a later
        // refresh replace the notification.
        val notifId = "$playlistId|$seriesId".hashCode()
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
            // closes whatever sits above an existing MainActivity in its task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("playlistId", playlistId)
            putExtra("seriesId", seriesId)
        }
        // Intents that differ only in extras match each other, so the per-series request code
        // keeps one series' PendingIntent from having its extras overwritten through
        // FLAG_UPDATE_CURRENT by another series.
        val pending = PendingIntent.getActivity(
            context,
            notifId,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // The body string takes the series name as its format argument, and auto-cancel removes
        // the notification once it is tapped.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(context.getString(R.string.series_refresh_notification_title))
            .setContentText(context.getString(R.string.series_refresh_notification_body, seriesName))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        NotificationManagerCompat.from(context).notify(notifId, notification)
    }
}
