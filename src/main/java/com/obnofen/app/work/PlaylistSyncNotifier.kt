/*
 * Posts a notification saying how many channels a playlist sync added; tapping it opens
 * MainActivity. showChannelsAdded calls ensureChannel before it checks whether notifications are
 * enabled, so the channel is created even when nothing gets posted. One constant serves as both
 * the notification ID and the PendingIntent request code. Because of this, a newer count replaces
 * the earlier notification instead of adding a second one.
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

object PlaylistSyncNotifier {
    const val CHANNEL_ID = "playlist_sync"
    private const val NOTIFICATION_ID = 0x50_4C_53_59 // "PLSY"

    fun ensureChannel(context: Context) {
        // Notification channels do not exist below Android O, so there is nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // If the channel already exists, the function returns at this point, so repeat calls only
        // perform a lookup.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.playlist_sync_channel),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = context.getString(R.string.playlist_sync_channel_desc)
        }
        manager.createNotificationChannel(channel)
    }

    fun canNotify(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun showChannelsAdded(context: Context, totalAdded: Int) {
        // A count of zero or less posts nothing.
        if (totalAdded <= 0) return
        ensureChannel(context)
        if (!canNotify(context)) return
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP brings an
            // existing MainActivity forward instead of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        // FLAG_UPDATE_CURRENT reuses any existing intent with this request code and refreshes it.
        val pending = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val title = context.getString(R.string.playlist_sync_notification_title)
        val body = context.getString(R.string.playlist_sync_notification_body, totalAdded)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }
}
